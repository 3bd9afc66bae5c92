// Stand-in for the sign-in service endpoints the Auth0 Android SDK 1.29.0 calls: the hosted login page
// (/authorize), /oauth/token (authorization code with PKCE, refresh token), /userinfo,
// /.well-known/jwks.json and /v2/logout. ID tokens are RS256 JWTs signed with a key made at start.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the sign-in flow. authorize shows a login form that reposts the query parameters, apart
 * from email and password, as hidden fields. On a correct password it stores a one-use code with
 * its redirect, PKCE challenge, nonce and scope for five minutes, then redirects with that code
 * and the state. token trades the code, or a stored refresh token, for an opaque access token kept
 * in memory and a signed ID token, and userinfo looks that access token up. The three token maps
 * live in memory until clear() empties them.
 */
final class Auth {
    private static final long TOKEN_SECONDS = 86400;
    private final ApiServer s;
    private final KeyPair keys;
    private final String kid = "standin-" + UUID.randomUUID().toString().substring(0, 8);
    private final Map<String, ObjectNode> codes = new HashMap<>();
    private final Map<String, ObjectNode> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    Auth(ApiServer s) {
        this.s = s;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void clear() {
        codes.clear();
        accessTokens.clear();
        refreshTokens.clear();
    }

    ApiServer.Res handle(ApiServer.Req r) {
        switch (r.path) {
            case "/authorize":
                return authorize(r);
            case "/oauth/token":
                return "POST".equals(r.method) ? token(r) : ApiServer.Res.error(405, "Use POST");
            case "/userinfo":
                return userInfo(r);
            case "/.well-known/jwks.json":
                return jwks();
            case "/v2/logout":
                String back = r.param("returnTo");
                // Any returnTo is followed here, whereas Auth0 redirects only to URLs listed as
                // allowed logout URLs for the application.
                return back == null || back.isEmpty() ? ApiServer.Res.html(200, "<p>You are logged out.</p>")
                        : ApiServer.Res.redirect(back);
            default:
                return null;
        }
    }

    private ApiServer.Res authorize(ApiServer.Req r) {
        Map<String, String> p = r.allParams();
        if (!s.data.path("clientId").asText().equals(p.get("client_id"))) {
            return ApiServer.Res.html(400, "<h1>Unknown client</h1>");
        }
        // Any redirect_uri is accepted here, whereas Auth0 rejects a callback that is not in the
        // application's allowed callback URLs.
        String redirect = p.get("redirect_uri");
        if (redirect == null || redirect.isEmpty() || p.get("response_type") == null
                || !p.get("response_type").contains("code")) {
            return ApiServer.Res.html(400, "<h1>redirect_uri and response_type=code are required</h1>");
        }
        if (!"POST".equals(r.method)) {
            return ApiServer.Res.html(200, loginForm(p, null));
        }
        ObjectNode user = s.checkPassword(p.get("email"), p.get("password"));
        if (user == null) {
            return ApiServer.Res.html(401, loginForm(p, "Wrong e-mail or password."));
        }
        String code = token();
        ObjectNode c = s.mapper.createObjectNode();
        c.put("email", user.path("email").asText());
        c.put("redirect_uri", redirect);
        c.put("challenge", p.get("code_challenge"));
        c.put("method", p.get("code_challenge_method"));
        c.put("nonce", p.get("nonce"));
        c.put("scope", p.get("scope"));
        c.put("expires", System.currentTimeMillis() + 300000);
        codes.put(code, c);
        String state = p.get("state");
        return ApiServer.Res.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + ApiServer.enc(code)
                + (state == null ? "" : "&state=" + ApiServer.enc(state)));
    }

    private String loginForm(Map<String, String> p, String error) {
        StringBuilder b = new StringBuilder("<h1>Sign in</h1>");
        if (error != null) {
            b.append("<p class=\"error\">").append(error).append("</p>");
        }
        b.append("<form method=\"post\" action=\"/authorize\">");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("email") && !e.getKey().equals("password")) {
                b.append("<input type=\"hidden\" name=\"").append(ApiServer.esc(e.getKey())).append("\" value=\"")
                        .append(ApiServer.esc(e.getValue())).append("\">");
            }
        }
        String email = p.get("email") == null ? "" : p.get("email");
        return b.append("<label>E-mail <input type=\"email\" name=\"email\" value=\"").append(ApiServer.esc(email))
                .append("\"></label><label>Password <input type=\"password\" name=\"password\"></label>")
                .append("<button type=\"submit\">Log In</button></form>").toString();
    }

    private ApiServer.Res token(ApiServer.Req r) {
        Map<String, String> p = r.allParams();
        if (!s.data.path("clientId").asText().equals(p.get("client_id"))) {
            return oauthError(401, "access_denied", "Unknown client.");
        }
        String grant = String.valueOf(p.get("grant_type"));
        String email;
        String nonce = null;
        String refresh = null;
        if (grant.equals("authorization_code")) {
            ObjectNode c = codes.remove(String.valueOf(p.get("code")));
            if (c == null || c.path("expires").asLong() < System.currentTimeMillis()) {
                return oauthError(403, "invalid_grant", "Invalid authorization code");
            }
            if (!c.path("redirect_uri").asText().equals(p.get("redirect_uri"))) {
                return oauthError(403, "invalid_grant", "redirect_uri does not match");
            }
            if (c.hasNonNull("challenge") && !c.path("challenge").asText().equals(challenge(p.get("code_verifier"),
                    c.path("method").asText("plain")))) {
                return oauthError(403, "invalid_grant", "Failed to verify code verifier");
            }
            email = c.path("email").asText();
            nonce = c.path("nonce").asText(null);
            if (c.path("scope").asText("").contains("offline_access")) {
                refresh = token();
                refreshTokens.put(refresh, email);
            }
        } else if (grant.equals("refresh_token")) {
            email = refreshTokens.get(String.valueOf(p.get("refresh_token")));
            if (email == null) {
                return oauthError(403, "invalid_grant", "Unknown or invalid refresh token.");
            }
        } else {
            return oauthError(403, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        ObjectNode user = s.userByEmail(email);
        String access = token();
        ObjectNode a = s.mapper.createObjectNode();
        a.put("email", email);
        a.put("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        accessTokens.put(access, a);
        ObjectNode out = s.mapper.createObjectNode();
        out.put("access_token", access);
        out.put("id_token", idToken(user, nonce));
        out.put("token_type", "Bearer");
        out.put("expires_in", TOKEN_SECONDS);
        // The scope sent back is fixed whatever was asked for, whereas Auth0 returns the scope
        // actually granted.
        out.put("scope", "openid profile email offline_access");
        if (refresh != null) {
            out.put("refresh_token", refresh);
        }
        return ApiServer.Res.json(200, out);
    }

    private static String challenge(String verifier, String method) {
        if (verifier == null) {
            return "";
        }
        if (!"S256".equals(method)) {
            return verifier;
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ApiServer.Res userInfo(ApiServer.Req r) {
        String h = r.header("Authorization");
        ObjectNode a = h == null || !h.startsWith("Bearer ") ? null : accessTokens.get(h.substring(7).trim());
        if (a == null || a.path("expires").asLong() < System.currentTimeMillis()) {
            return oauthError(401, "invalid_token", "Unauthorized");
        }
        ObjectNode u = s.userByEmail(a.path("email").asText());
        ObjectNode out = claims(u);
        out.put("user_id", out.path("sub").asText());
        out.put("picture", s.api + "images/user-" + u.path("id").asText() + ".png");
        return ApiServer.Res.json(200, out);
    }

    private ObjectNode claims(ObjectNode u) {
        ObjectNode c = s.mapper.createObjectNode();
        c.put("sub", "auth0|" + u.path("id").asText());
        c.put("email", u.path("email").asText());
        // email_verified is always true here, whereas Auth0 reports the user's real verification
        // state.
        c.put("email_verified", true);
        c.put("name", u.path("firstName").asText() + " " + u.path("lastName").asText());
        c.put("given_name", u.path("firstName").asText());
        c.put("family_name", u.path("lastName").asText());
        c.put("nickname", u.path("email").asText().split("@")[0]);
        return c;
    }

    String idToken(ObjectNode user, String nonce) {
        long now = System.currentTimeMillis() / 1000;
        ObjectNode c = claims(user);
        c.put("iss", s.base);
        c.put("aud", s.data.path("clientId").asText());
        c.put("iat", now);
        c.put("exp", now + TOKEN_SECONDS);
        if (nonce != null) {
            c.put("nonce", nonce);
        }
        ObjectNode h = s.mapper.createObjectNode();
        h.put("alg", "RS256");
        h.put("typ", "JWT");
        h.put("kid", kid);
        String signed = b64(h.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64(c.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initSign(keys.getPrivate());
            sig.update(signed.getBytes(StandardCharsets.US_ASCII));
            return signed + "." + b64(sig.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The e-mail of a valid ID token issued here, else null. */
    String verify(String jwt) {
        String[] part = jwt.split("\\.");
        if (part.length != 3) {
            return null;
        }
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(keys.getPublic());
            sig.update((part[0] + "." + part[1]).getBytes(StandardCharsets.US_ASCII));
            if (!sig.verify(Base64.getUrlDecoder().decode(part[2]))) {
                return null;
            }
            JsonNode c = s.mapper.readTree(Base64.getUrlDecoder().decode(part[1]));
            if (c.path("exp").asLong() < System.currentTimeMillis() / 1000 || !s.base.equals(c.path("iss").asText())
                    || !s.data.path("clientId").asText().equals(c.path("aud").asText())) {
                return null;
            }
            return c.path("email").asText(null);
        } catch (Exception e) {
            return null;
        }
    }

    private ApiServer.Res jwks() {
        RSAPublicKey k = (RSAPublicKey) keys.getPublic();
        ObjectNode key = s.mapper.createObjectNode();
        key.put("alg", "RS256");
        key.put("kty", "RSA");
        key.put("use", "sig");
        key.put("kid", kid);
        key.put("n", b64(unsigned(k.getModulus())));
        key.put("e", b64(unsigned(k.getPublicExponent())));
        ObjectNode out = s.mapper.createObjectNode();
        out.putArray("keys").add(key);
        return ApiServer.Res.json(200, out);
    }

    private ApiServer.Res oauthError(int status, String error, String description) {
        ObjectNode o = s.mapper.createObjectNode();
        o.put("error", error);
        o.put("error_description", description);
        return ApiServer.Res.json(status, o);
    }

    private static byte[] unsigned(BigInteger i) {
        byte[] b = i.toByteArray();
        return b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
    }
}
