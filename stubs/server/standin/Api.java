// Stand-in for the app's API server (/api/): sign-in checks, users, properties and groups with their
// hypermedia URLs, views, reviews and surveys, mentions, tickets, templates, snapshots, date filters,
// static pages, social accounts and posts, short URLs. Lists filter, page and count from data.json;
// saves, responses, tickets, notifications and posts are kept until ApiServer.reset().
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Api {
    private static final String COUNT = "Platform-Calvinor-Aggregation-Count";
    private static final String NEXT = "Platform-Calvinor-Page-Next";
    private static final String SURVEY_SITE = "10002";
    private static final Map<String, String> MENTION_ENUM = new HashMap<>();

    static {
        String[] t = {"twitter", "TWITTER", "social_network", "SOCIAL_NETWORK", "photo", "PHOTO", "forum", "FORRUM",
            "comment", "COMMENT", "blog", "BLOG", "news", "NEWS", "video", "VIDEO"};
        for (int i = 0; i < t.length; i += 2) {
            MENTION_ENUM.put(t[i], t[i + 1]);
        }
    }

    private final ApiServer s;
    private final ObjectMapper m;
    private final ObjectNode d;
    private final String api;
    private final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private final Map<String, ObjectNode> hotels = new LinkedHashMap<>();
    private final Map<String, ObjectNode> groups = new LinkedHashMap<>();
    private final Map<String, ObjectNode> sites = new LinkedHashMap<>();
    private final Map<String, ObjectNode> reviews = new LinkedHashMap<>();
    private final Map<String, ObjectNode> mentions = new LinkedHashMap<>();
    private final Map<String, ObjectNode> tickets = new LinkedHashMap<>();
    private final Map<String, ObjectNode> folders = new LinkedHashMap<>();
    private final Map<String, ObjectNode> searchGroups = new LinkedHashMap<>();
    private final Map<String, ObjectNode> views = new LinkedHashMap<>();
    private final Map<String, ObjectNode> channels = new LinkedHashMap<>();
    private final Map<String, ObjectNode> accounts = new LinkedHashMap<>();
    private final Map<String, ObjectNode> templates = new LinkedHashMap<>();
    private final Map<String, ObjectNode> pages = new LinkedHashMap<>();
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final Map<String, String> ssoTokens = new HashMap<>();
    private final Map<String, ObjectNode> notifications = new HashMap<>();
    private final Map<String, String> shortUrls = new HashMap<>();
    private final List<ObjectNode> passwordResets = new ArrayList<>();
    private int nextId = 10000;

    /** Ends a request early with the given response. */
    private static final class Stop extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final ApiServer.Res res;

        Stop(ApiServer.Res res) {
            super(null, null, false, false);
            this.res = res;
        }
    }

    /** A property, a group or (kind null) all the user's open properties; hotelIds are the open ones. */
    private final class Ctx {
        final String kind;
        final ObjectNode node;
        final List<String> hotelIds = new ArrayList<>();

        Ctx(String kind, ObjectNode node) {
            this.kind = kind;
            this.node = node;
        }

        String id() {
            return node.path("id").asText();
        }

        String uri() {
            return api + kind + "s/" + id();
        }

        String param() {
            return kind + "=" + id();
        }

        String name() {
            return kind == null ? "All properties" : node.path(kind.equals("hotel") ? "name" : "displayName").asText();
        }
    }

    Api(ApiServer s) {
        this.s = s;
        this.m = s.mapper;
        this.d = s.data;
        this.api = s.api;
        index(users, "users", "id");
        index(hotels, "hotels", "id");
        index(hotels, "competitors", "id");
        index(groups, "groups", "id");
        index(sites, "reviewSites", "id");
        index(reviews, "reviews", "id");
        index(reviews, "surveys", "id");
        index(mentions, "mentions", "id");
        index(tickets, "tickets", "id");
        index(folders, "searchFolders", "id");
        index(views, "views", "key");
        index(channels, "surveyChannels", "code");
        index(accounts, "socialAccounts", "id");
        index(templates, "responseTemplates", "id");
        index(pages, "staticUrls", "page");
        for (ObjectNode f : folders.values()) {
            for (JsonNode g : f.path("groups")) {
                ((ObjectNode) g).put("folder", f.path("id").asText());
                searchGroups.put(g.path("id").asText(), (ObjectNode) g);
            }
        }
        for (JsonNode c : d.path("competitors")) {
            ((ObjectNode) c).put("competitor", true);
        }
        for (JsonNode r : d.path("surveys")) {
            ((ObjectNode) r).put("site", Integer.parseInt(SURVEY_SITE));
        }
    }

    private void index(Map<String, ObjectNode> map, String list, String key) {
        for (JsonNode n : d.path(list)) {
            map.put(n.path(key).asText(), (ObjectNode) n);
        }
    }

    ApiServer.Res handle(ApiServer.Req r) {
        try {
            ApiServer.Res res = route(r);
            if (res != null && res.gzip == null) {
                res.gzip = true;
            }
            return res;
        } catch (Stop e) {
            return e.res;
        }
    }

    // ---- routing

    private ApiServer.Res route(ApiServer.Req r) {
        String path = r.path.substring("/api/".length());
        String[] seg = path.isEmpty() ? new String[0] : path.split("/");
        String method = "HEAD".equals(r.method) ? "GET" : r.method;
        String first = seg.length > 0 ? seg[0] : "";
        switch (path) {
            case "users/verify":
                return verifyUser(r);
            case "users/password":
                return "PUT".equals(method) ? forgotPassword(r) : null;
            case "sso/login":
                return ssoLogin(r);
            case "mobile/session":
                return "PUT".equals(method) ? mobileSession(r) : null;
            default:
                break;
        }
        if (first.equals("pages")) {
            return page(r, seg);
        }
        if (first.equals("images") && seg.length == 2) {
            return image(seg[1]);
        }
        if (first.equals("s") && seg.length == 2 && shortUrls.containsKey(seg[1])) {
            return ApiServer.Res.redirect(shortUrls.get(seg[1]));
        }
        forceUpdate(r);
        ObjectNode user = authenticate(r);
        if (user == null) {
            return fail(401, "Authentication required");
        }
        String id = seg.length > 1 ? seg[1] : null;
        String sub = seg.length > 2 ? seg[2] : "";
        switch (first) {
            case "login":
                return ok(userJson(user));
            case "userinfo":
                return user.path("email").asText().equalsIgnoreCase(r.param("email")) ? ok(userJson(user))
                        : fail(403, "The signed-in user may read only their own account");
            case "datefilters":
                return list(r, new ArrayList<>(asList(d.path("dateFilters"))), false, this::dateFilterJson);
            case "staticurls":
                return list(r, new ArrayList<>(pages.values()), false, p -> obj("name", p.path("name").asText(),
                        "url", api + "pages/" + p.path("page").asText(), "title", p.path("title").asText()));
            case "shorturl":
                return "POST".equals(method) ? shortUrl(r) : null;
            case "views":
                Ctx vc = ctxFromParams(r, user, true);
                return list(r, visibleViews(), false, v -> viewJson(vc, v, user));
            case "users":
                return userRoute(r, user, id, sub);
            case "hotels":
            case "groups":
                return id == null ? null : ctxRoute(r, method, user, ctx(first.substring(0, first.length() - 1), id, user),
                        seg);
            case "reviews":
                if (path.equals("reviews/")) {
                    return channelView(r, method, user);
                }
                return id == null ? reviewList(r, user) : review(r, method, user, reviewFor(id, user), sub);
            case "mentions":
                return id == null ? mentionList(r, user) : mention(r, method, user, mentionFor(id, user), sub);
            case "tickets":
                return id == null || !"GET".equals(method) ? null : ticket(r, ticketFor(id, user), sub);
            default:
                return null;
        }
    }

    private ApiServer.Res userRoute(ApiServer.Req r, ObjectNode user, String id, String sub) {
        if (!user.path("id").asText().equals(id)) {
            return fail(403, "Only the signed-in user's account can be read");
        }
        List<ObjectNode> items = new ArrayList<>();
        switch (sub) {
            case "":
                return ok(userJson(user));
            case "hotels":
                for (String h : userHotels(user)) {
                    items.add(hotels.get(h));
                }
                return list(r, items, false, h -> ctxJson(new Ctx("hotel", h)));
            case "groups":
                for (JsonNode g : user.path("groups")) {
                    items.add(groups.get(g.asText()));
                }
                return list(r, items, false, g -> ctxJson(new Ctx("group", g)));
            default:
                return null;
        }
    }

    private ApiServer.Res ctxRoute(ApiServer.Req r, String method, ObjectNode user, Ctx c, String[] seg) {
        String sub = seg.length > 2 ? seg[2] : "";
        String more = seg.length > 3 ? seg[3] : null;
        if (sub.isEmpty()) {
            return ok(ctxJson(c));
        }
        if (sub.equals("features")) {
            return features(c);
        }
        if (c.kind.equals("hotel") && c.node.path("locked").asBoolean()) {
            return locked(c.node);
        }
        List<ObjectNode> items = new ArrayList<>();
        switch (sub) {
            case "views":
                ObjectNode v = more == null ? null : views.get(more);
                if (v == null) {
                    return null;
                }
                if ("PUT".equals(method)) {
                    updateNotifications(r, user, c.uri() + "/views/" + more, v);
                }
                return ok(viewJson(c, v, user));
            case "surveychanneltypes":
                return list(r, new ArrayList<>(channels.values()), false, ch -> obj("typeEnumName",
                        ch.path("typeEnumName").asText(), "displayStringEnglish", ch.path("display").asText(),
                        "uri", api + "reviews/?channel=" + ch.path("code").asText() + "&" + c.param()));
            case "searchfolders":
                for (ObjectNode f : folders.values()) {
                    if (c.hotelIds.contains(f.path("hotel").asText())) {
                        items.add(f);
                    }
                }
                return list(r, items, false, this::folderJson);
            case "snapshots":
                if (more != null) {
                    return snapshot(r, c, more);
                }
                return list(r, new ArrayList<>(asList(d.path("snapshots"))), false, n -> obj("name", n.path("name").asText(),
                        "displayName", n.path("displayName").asText(), "uri", c.uri() + "/snapshots/" + n.path("name").asText()));
            case "tickets":
                return ticketList(r, c);
            case "users":
                for (ObjectNode u : users.values()) {
                    for (JsonNode h : u.path("hotels")) {
                        if (c.hotelIds.contains(h.asText())) {
                            items.add(u);
                            break;
                        }
                    }
                }
                items.sort((a, b) -> a.path("firstName").asText().compareToIgnoreCase(b.path("firstName").asText()));
                return list(r, items, false, this::userJson);
            case "responsetemplates":
                return list(r, ofHotels(templates.values(), c), false, this::templateJson);
            case "socialmediaaccounts":
                return list(r, ofHotels(accounts.values(), c), false, this::accountJson);
            case "socialmedia":
                return "POST".equals(method) ? socialPost(r, c) : list(r, sortByDate(ofHotels(asList(d.path("posts")), c)), false, this::postJson);
            case "hotels":
                if (!c.kind.equals("group")) {
                    return null;
                }
                for (JsonNode h : c.node.path("hotels")) {
                    if (userHotels(user).contains(h.asText())) {
                        items.add(hotels.get(h.asText()));
                    }
                }
                return list(r, items, false, h -> ctxJson(new Ctx("hotel", h)));
            default:
                return null;
        }
    }

    // ---- sign-in

    private void forceUpdate(ApiServer.Req r) {
        String v = r.header("Platform-Calvinor-Client-Version");
        if (v != null && !v.isEmpty() && compareVersions(v, d.path("minClientVersion").asText("0")) < 0) {
            ObjectNode e = obj("failureType", "force_update", "message", d.path("forceUpdateMessage").asText(),
                    "redirectUri", d.path("forceUpdateUrl").asText());
            e.put("url", d.path("forceUpdateUrl").asText());
            throw new Stop(ok(e, 412));
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private ObjectNode authenticate(ApiServer.Req r) {
        String token = r.header("x-auth0-authentication");
        if (token != null && !token.isEmpty()) {
            String email = s.auth().verify(token);
            return email == null ? null : s.userByEmail(email);
        }
        String a = r.header("Authorization");
        if (a == null || !a.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        ObjectNode u = colon < 0 ? null : s.userByEmail(pair.substring(0, colon));
        if (u == null) {
            return null;
        }
        String password = pair.substring(colon + 1);
        ObjectNode session = sessions.get(password);
        if (session != null && session.path("email").asText().equalsIgnoreCase(u.path("email").asText())
                && session.path("expires").asLong() > System.currentTimeMillis()) {
            return u;
        }
        return !u.path("sso").asBoolean() && password.equals(u.path("password").asText()) ? u : null;
    }

    private ApiServer.Res verifyUser(ApiServer.Req r) {
        ObjectNode u = s.userByEmail(r.param("email"));
        if (u == null) {
            return fail(404, "No account for this e-mail address");
        }
        if (u.path("sso").asBoolean()) {
            return ApiServer.Res.redirect(api + "sso/login?email=" + ApiServer.enc(u.path("email").asText()));
        }
        ObjectNode o = m.createObjectNode();
        o.put("ssoUser", false);
        o.put("calvinorUser", true);
        return ok(o);
    }

    private ApiServer.Res ssoLogin(ApiServer.Req r) {
        Map<String, String> p = r.allParams();
        ObjectNode u = s.userByEmail(p.get("email"));
        if (u == null || !u.path("sso").asBoolean()) {
            return ApiServer.Res.redirect("calvinor://ssologin/?error=" + ApiServer.enc("unknown_sso_user"));
        }
        String email = u.path("email").asText();
        if ("POST".equals(r.method)) {
            if (s.checkPassword(email, p.get("password")) != null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                ssoTokens.put(token, email);
                return ApiServer.Res.redirect("calvinor://ssologin/?token=" + token + "&email=" + ApiServer.enc(email));
            }
        }
        return ApiServer.Res.html("POST".equals(r.method) ? 401 : 200, "<h1>Company single sign-on</h1>"
                + ("POST".equals(r.method) ? "<p class=\"error\">Wrong password.</p>" : "")
                + "<form method=\"post\" action=\"/api/sso/login\"><p>" + ApiServer.esc(email) + "</p>"
                + "<input type=\"hidden\" name=\"email\" value=\"" + ApiServer.esc(email) + "\">"
                + "<label>Password <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private ApiServer.Res mobileSession(ApiServer.Req r) {
        JsonNode b = r.json();
        ObjectNode u = s.userByEmail(b.path("email").asText());
        if (u == null) {
            return fail(404, "No account for this e-mail address");
        }
        String email = ssoTokens.remove(b.path("token").asText());
        if (email == null || !email.equalsIgnoreCase(u.path("email").asText())) {
            return fail(401, "Invalid or used sign-on token");
        }
        String password = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + 12 * 3600000L;
        ObjectNode session = obj("email", email, "deviceToken", b.path("deviceToken").asText(null));
        session.put("expires", expires);
        sessions.put(password, session);
        ObjectNode o = obj("password", password, "user", api + "users/" + u.path("id").asText());
        o.put("expires", expires);
        return ok(o);
    }

    private ApiServer.Res forgotPassword(ApiServer.Req r) {
        ObjectNode u = s.userByEmail(r.param("email"));
        if (u == null) {
            return fail(404, "No account for this e-mail address");
        }
        ObjectNode reset = obj("email", u.path("email").asText());
        reset.put("at", System.currentTimeMillis());
        passwordResets.add(reset);
        return ok(obj("message", "We sent password reset instructions to " + u.path("email").asText() + "."));
    }

    // ---- users, properties, groups

    private Set<String> userHotels(ObjectNode user) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonNode h : user.path("hotels")) {
            ids.add(h.asText());
        }
        return ids;
    }

    private Ctx ctx(String kind, String id, ObjectNode user) {
        Ctx c;
        if (kind.equals("hotel")) {
            ObjectNode h = userHotels(user).contains(id) ? hotels.get(id) : null;
            if (h == null) {
                throw new Stop(fail(404, "No such property"));
            }
            c = new Ctx(kind, h);
            c.hotelIds.add(id);
        } else {
            ObjectNode g = null;
            for (JsonNode n : user.path("groups")) {
                if (n.asText().equals(id)) {
                    g = groups.get(id);
                }
            }
            if (g == null) {
                throw new Stop(fail(404, "No such group"));
            }
            c = new Ctx(kind, g);
            for (JsonNode h : g.path("hotels")) {
                if (userHotels(user).contains(h.asText()) && !hotels.get(h.asText()).path("locked").asBoolean()) {
                    c.hotelIds.add(h.asText());
                }
            }
        }
        return c;
    }

    /** Context from hotel= / group= (an id or a full URI); without them all the user's open properties. */
    private Ctx ctxFromParams(ApiServer.Req r, ObjectNode user, boolean required) {
        for (String kind : new String[] {"hotel", "group"}) {
            String v = r.param(kind);
            if (v != null && !v.isEmpty()) {
                Ctx c = ctx(kind, idOf(v), user);
                if (c.node.path("locked").asBoolean()) {
                    throw new Stop(locked(c.node));
                }
                return c;
            }
        }
        if (required) {
            throw new Stop(bad("A hotel= or group= parameter is required"));
        }
        Ctx c = new Ctx(null, user);
        for (String h : userHotels(user)) {
            if (!hotels.get(h).path("locked").asBoolean()) {
                c.hotelIds.add(h);
            }
        }
        return c;
    }

    private static String idOf(String v) {
        String t = v.endsWith("/") ? v.substring(0, v.length() - 1) : v;
        return t.substring(t.lastIndexOf('/') + 1);
    }

    private ObjectNode userJson(ObjectNode u) {
        String id = u.path("id").asText();
        ObjectNode o = obj("id", id, "firstName", u.path("firstName").asText(), "lastName", u.path("lastName").asText(),
                "email", u.path("email").asText(), "uri", api + "users/" + id, "views", api + "views",
                "hotels", api + "users/" + id + "/hotels", "groups", api + "users/" + id + "/groups");
        o.put("languageId", u.path("languageId").asText());
        o.put("language", u.path("language").asText());
        return o;
    }

    private ObjectNode userInfo(String id) {
        ObjectNode u = users.get(id);
        return u == null ? null : obj("uri", api + "users/" + id, "id", id, "firstName", u.path("firstName").asText(),
                "lastName", u.path("lastName").asText());
    }

    private ObjectNode ctxJson(Ctx c) {
        String p = c.param();
        ObjectNode o = obj("uri", c.uri(), "name", c.node.path("name").asText(), "displayName",
                c.node.path(c.kind.equals("hotel") ? "name" : "displayName").asText(), "accountType",
                c.node.path("accountType").asText(), "reviews", api + "reviews?view=all&" + p,
                "savedReviews", api + "reviews?view=saved&" + p, "surveys", api + "reviews?view=survey_all&" + p);
        o.put("hotel", c.kind.equals("hotel"));
        String[] links = {"savedMentions", api + "mentions?saved=yes&" + p, "users", c.uri() + "/users",
            "responseTemplates", c.uri() + "/responsetemplates", "socialMediaAccounts", c.uri() + "/socialmediaaccounts",
            "socialMedia", c.uri() + "/socialmedia", "snapshots", c.uri() + "/snapshots",
            "overviewSnapshot", c.uri() + "/snapshots/overview", "engagementSnapshot", c.uri() + "/snapshots/engagement",
            "sentimentSnapshot", c.uri() + "/snapshots/sentiment", "searchFolders", c.uri() + "/searchfolders"};
        for (int i = 0; i < links.length; i += 2) {
            o.put(links[i], links[i + 1]);
        }
        if (c.kind.equals("hotel")) {
            o.put("nameShort", c.node.path("nameShort").asText());
            o.put("brand", c.node.path("brand").asText());
            o.set("address", c.node.path("address").deepCopy());
            o.put("features", c.uri() + "/features");
            o.put("reviewsSnapshot", c.uri() + "/snapshots/reviews");
            o.put("hotelSurveys", api + "reviews?view=survey_all&" + p);
        } else {
            o.put("hotels", c.uri() + "/hotels");
            o.put("corpHotelName", c.node.path("corpHotelName").asText());
            o.put("corpHotelNameShort", c.node.path("corpHotelNameShort").asText());
        }
        return o;
    }

    private ApiServer.Res features(Ctx c) {
        Set<String> f = new LinkedHashSet<>();
        for (String h : c.kind.equals("hotel") ? java.util.Collections.singletonList(c.id()) : c.hotelIds) {
            if (hotels.get(h).path("locked").asBoolean()) {
                return locked(hotels.get(h));
            }
            for (JsonNode n : hotels.get(h).path("features")) {
                f.add(n.asText());
            }
        }
        ObjectNode o = obj("hotel", c.uri());
        ArrayNode a = o.putArray("features");
        for (String n : f) {
            a.add(n);
        }
        return ok(o);
    }

    private ApiServer.Res locked(ObjectNode h) {
        ApiServer.Res res = ApiServer.Res.json(402, obj("message", h.path("lockMessage").asText(),
                "failureType", "payment_required"));
        res.gzip = false;
        return res;
    }

    // ---- views and notifications

    private List<ObjectNode> visibleViews() {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode v : views.values()) {
            if (!v.path("hidden").asBoolean()) {
                l.add(v);
            }
        }
        return l;
    }

    private ObjectNode viewJson(Ctx c, ObjectNode v, ObjectNode user) {
        String key = v.path("key").asText();
        return view(c, v, user, c.uri() + "/views/" + key, api + "reviews?view=" + key + "&" + c.param());
    }

    private ObjectNode view(Ctx c, ObjectNode v, ObjectNode user, String uri, String query) {
        ObjectNode o = obj("uri", uri, "name", v.path("name").asText(), "query", query, "viewType",
                v.path("viewType").asText(), "hotel", c.uri(), "user", api + "users/" + user.path("id").asText());
        if (c.kind.equals("group")) {
            o.put("group", c.uri());
        }
        o.put("notifiable", yes(v.path("notifiable").asBoolean(true)));
        ObjectNode state = notificationState(user, uri, v);
        o.set("notifications", state.get("notifications").deepCopy());
        o.set("reviewSites", state.get("reviewSites").deepCopy());
        return o;
    }

    private ObjectNode notificationState(ObjectNode user, String uri, ObjectNode v) {
        String key = user.path("id").asText() + " " + uri;
        ObjectNode st = notifications.get(key);
        if (st == null) {
            st = m.createObjectNode();
            ObjectNode n = st.putObject("notifications");
            n.putObject("apn").put("notify", yes(v.path("notify").asBoolean()));
            n.putObject("email").put("notify", "no");
            ArrayNode a = st.putArray("reviewSites");
            for (String id : sites.keySet()) {
                if (v.path("viewType").asText().equals("calvinor") || !id.equals(SURVEY_SITE)) {
                    a.add(api + "reviewsites/" + id);
                }
            }
            notifications.put(key, st);
        }
        return st;
    }

    private void updateNotifications(ApiServer.Req r, ObjectNode user, String uri, ObjectNode v) {
        JsonNode b = r.json();
        ObjectNode st = notificationState(user, uri, v);
        for (String channel : new String[] {"apn", "email"}) {
            JsonNode n = b.path("notifications").path(channel).path("notify");
            if (!n.isMissingNode()) {
                ((ObjectNode) st.get("notifications").get(channel)).put("notify", yes(truthy(n)));
            }
        }
        if (b.path("reviewSites").isArray()) {
            st.set("reviewSites", b.get("reviewSites").deepCopy());
        }
    }

    /** GET/PUT reviews/?channel=CODE&hotel=ID: the survey-channel view whose list is reviews?channel=CODE&hotel=ID. */
    private ApiServer.Res channelView(ApiServer.Req r, String method, ObjectNode user) {
        ObjectNode ch = channels.get(String.valueOf(r.param("channel")));
        if (ch == null) {
            return fail(404, "No such survey channel");
        }
        Ctx c = ctxFromParams(r, user, true);
        ObjectNode v = obj("key", "channel-" + ch.path("code").asText(), "name", ch.path("display").asText(),
                "viewType", "calvinor");
        String q = "channel=" + ch.path("code").asText() + "&" + c.param();
        if ("PUT".equals(method)) {
            updateNotifications(r, user, api + "reviews/?" + q, v);
        }
        return ok(view(c, v, user, api + "reviews/?" + q, api + "reviews?" + q));
    }

    // ---- reviews and surveys

    private ObjectNode reviewFor(String id, ObjectNode user) {
        ObjectNode rv = reviews.get(id);
        if (rv == null || !userHotels(user).contains(rv.path("hotel").asText())) {
            throw new Stop(fail(404, "No such review"));
        }
        return rv;
    }

    private ApiServer.Res reviewList(ApiServer.Req r, ObjectNode user) {
        Ctx c = ctxFromParams(r, user, false);
        List<Predicate<ObjectNode>> filters = new ArrayList<>();
        for (String key : r.params("view")) {
            ObjectNode v = views.get(key);
            if (v == null) {
                return bad("Unknown view " + key);
            }
            filters.add(query(v.path("q").asText()));
        }
        for (String ch : r.params("channel")) {
            filters.add(rv -> ch.equals(rv.path("channel").asText()));
        }
        for (String q : r.params("q")) {
            filters.add(query(q));
        }
        dateFilters(r, filters);
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode rv : reviews.values()) {
            if (c.hotelIds.contains(rv.path("hotel").asText()) && all(filters, rv)) {
                out.add(rv);
            }
        }
        return list(r, sortByDate(out), true, this::reviewJson);
    }

    private Predicate<ObjectNode> query(String q) {
        final Query.Node n;
        try {
            n = Query.parse(q);
        } catch (IllegalArgumentException e) {
            throw new Stop(bad(e.getMessage()));
        }
        return rv -> n.test(doc(rv));
    }

    private void dateFilters(ApiServer.Req r, List<Predicate<ObjectNode>> filters) {
        for (String v : r.params("date")) {
            final long[] range = range(v);
            filters.add(n -> n.path("date").asLong() >= range[0] && n.path("date").asLong() <= range[1]);
        }
    }

    private long[] range(String v) {
        int dots = v.indexOf("..");
        try {
            if (dots < 0) {
                throw new NumberFormatException();
            }
            String a = v.substring(0, dots).trim();
            String b = v.substring(dots + 2).trim();
            return new long[] {a.isEmpty() ? Long.MIN_VALUE : Long.parseLong(a), b.isEmpty() ? Long.MAX_VALUE : Long.parseLong(b)};
        } catch (NumberFormatException e) {
            throw new Stop(bad("date must be <fromEpochSeconds>..<toEpochSeconds>: " + v));
        }
    }

    private static boolean all(List<Predicate<ObjectNode>> filters, ObjectNode n) {
        for (Predicate<ObjectNode> f : filters) {
            if (!f.test(n)) {
                return false;
            }
        }
        return true;
    }

    private boolean replied(ObjectNode rv) {
        return rv.has("response") || rv.has("markedResponse");
    }

    private Query.Doc doc(final ObjectNode n) {
        return new Query.Doc() {
            @Override
            public String field(String f) {
                switch (f) {
                    case "review_site_id":
                    case "site_id":
                        return n.path("site").asText();
                    case "nps":
                        return n.path("answers").path("nps").asText(null);
                    case "saved":
                        return yes(n.path("saved").asBoolean());
                    case "replied":
                        return yes(replied(n));
                    case "ticketed":
                        return yes(!linkedTickets(n).isEmpty());
                    case "response_disallowed":
                        return String.valueOf(n.path("responseDisallowed").asBoolean());
                    case "channel":
                    case "survey_channel_type":
                        return n.path("channel").asText(null);
                    case "hotel_id":
                        return n.path("hotel").asText();
                    case "source_domain":
                        return n.path("sourceDomain").asText(null);
                    default:
                        return n.path(f).isValueNode() ? n.path(f).asText() : null;
                }
            }

            @Override
            public String text() {
                return n.path("title").asText("") + " " + n.path("body").asText("") + " " + n.path("content").asText("")
                        + " " + n.path("author").asText("") + " " + n.path("authorName").asText("") + " "
                        + n.path("answers").path("comments").asText("");
            }
        };
    }

    private ObjectNode siteJson(ObjectNode site) {
        ObjectNode o = obj("uri", api + "reviewsites/" + site.path("id").asText(), "displayName",
                site.path("displayName").asText(), "siteImageName", site.path("siteImageName").asText(),
                "website", site.path("website").asText(), "replyText", site.path("replyText").asText(null),
                "replyEmail", site.path("replyEmail").asText(null));
        o.put("allowsResponse", site.path("allowsResponse").asBoolean());
        return o;
    }

    private String hotelUri(String id) {
        return api + (hotels.get(id).path("competitor").asBoolean() ? "competitors/" : "hotels/") + id;
    }

    private ObjectNode reviewJson(ObjectNode rv) {
        String id = rv.path("id").asText();
        String hotel = rv.path("hotel").asText();
        ObjectNode site = sites.get(rv.path("site").asText());
        boolean survey = rv.has("channel");
        long date = rv.path("date").asLong();
        ObjectNode o = obj("uri", api + "reviews/" + id, "title", rv.path("title").asText(), "body",
                rv.path("body").asText(), "author", rv.path("author").asText(), "authorLocation",
                rv.path("authorLocation").asText(null), "property", hotels.get(hotel).path("name").asText(),
                "hotel", hotelUri(hotel), "tripType", rv.path("tripType").asText(null));
        o.put("rating", rv.path("rating").asDouble());
        o.put("reviewDate", date);
        o.put("dateCollected", Math.min(System.currentTimeMillis() / 1000, date + 6 * 3600));
        if (rv.has("recommends")) {
            o.put("recommends", rv.path("recommends").asBoolean());
        }
        o.set("reviewSite", siteJson(site));
        o.put("reviewUrl", api + "pages/review/" + id);
        if (!survey) {
            o.put("crawledUrl", site.path("website").asText() + "/reviews/" + id);
        }
        if (!survey && site.path("allowsResponse").asBoolean() && !rv.path("responseDisallowed").asBoolean()) {
            o.put("replyUrl", api + "pages/reply/" + id);
        }
        o.put("tickets", api + "reviews/" + id + "/tickets");
        List<ObjectNode> linked = linkedTickets(rv);
        o.put("saved", yes(rv.path("saved").asBoolean()));
        o.put("ticketed", yes(!linked.isEmpty()));
        o.put("replied", yes(replied(rv)));
        o.put("posted", yes(rv.has("response")));
        o.put("competitor", yes(hotels.get(hotel).path("competitor").asBoolean()));
        o.put("shared", false);
        o.put("responseDisallowed", rv.path("responseDisallowed").asBoolean());
        if (rv.has("subratings")) {
            o.set("subratings", rv.get("subratings").deepCopy());
        }
        if (rv.has("response")) {
            o.set("response", rv.get("response").deepCopy());
        }
        if (rv.has("markedResponse")) {
            o.set("markedResponse", rv.get("markedResponse").deepCopy());
        }
        if (!linked.isEmpty()) {
            o.set("ticket", ticketJson(linked.get(0)));
        }
        if (survey) {
            addSurvey(o, rv);
        }
        return o;
    }

    private void addSurvey(ObjectNode o, ObjectNode rv) {
        long id = rv.path("id").asLong();
        long date = rv.path("date").asLong();
        ObjectNode ch = channels.get(rv.path("channel").asText());
        JsonNode g = rv.path("guest");
        JsonNode a = rv.path("answers");
        int nights = g.path("nights").asInt(1);
        long checkin = ch.path("code").asText().equals("instay") ? date - 86400 : date - (nights + 1) * 86400L;
        long checkout = checkin + nights * 86400L;
        long sent = ch.path("code").asText().equals("instay") ? date - 7200 : checkout + 3600;
        ObjectNode sv = o.putObject("survey");
        long[] longs = {id, 7000 + id, ch.path("id").asLong(), 1, 5000 + id, 6000 + id};
        String[] longKeys = {"survey_review_id", "survey_id", "survey_channel_id", "survey_questionnaire_id",
            "survey_guest_id", "survey_guest_stay_id"};
        for (int i = 0; i < longs.length; i++) {
            sv.put(longKeys[i], longs[i]);
        }
        sv.put("survey_version", 1);
        sv.put("lang_id", 1);
        sv.put("syndicated_to", 0);
        sv.put("survey_channel_type", ch.path("code").asText());
        sv.put("survey_channel_name", ch.path("name").asText());
        sv.put("lang_name", "en");
        sv.put("author_ip", "203.0.113." + (id % 250));
        if (a.has("nps")) {
            sv.put("nps", a.path("nps").asText());
        }
        sv.put("checkin_date", sdate(checkin));
        sv.put("checkout_date", sdate(checkout));
        sv.put("date_survey", date);
        sv.put("date_survey_sent", sent);
        sv.put("created_at", date);
        sv.put("updated_at", date);
        sv.put("privacy", "private");
        sv.put("id", String.valueOf(id));
        sv.put("hash", Long.toHexString(id * 2654435761L));
        sv.put("environment", "production");
        ObjectNode gi = ((ObjectNode) g).deepCopy();
        gi.remove("nights");
        gi.put("survey_guest_id", 5000 + id);
        gi.put("checkin_date", sdate(checkin));
        gi.put("checkout_date", sdate(checkout));
        gi.put("survey_sent", 1);
        gi.put("survey_sent_date", sdate(sent));
        gi.put("channel", ch.path("display").asText());
        sv.set("guest_stay_info", gi);
        ObjectNode sc = obj("uri", api + "surveychannels/" + ch.path("id").asText(), "surveyName",
                ch.path("surveyName").asText(), "name", ch.path("name").asText(), "header", ch.path("header").asText(),
                "type", ch.path("code").asText());
        sc.put("useCustomLogo", false);
        sc.put("active", true);
        sc.put("isDefault", ch.path("code").asText().equals("online"));
        sc.put("alwaysDisplayCount", 0);
        sc.putArray("surveyChannelText").add(obj("type", "header", "text", ch.path("header").asText()));
        ArrayNode topics = o.putArray("surveyTopicAnswers");
        int shown = 0;
        int tpos = 0;
        for (JsonNode t : d.path("questionnaire")) {
            tpos++;
            ObjectNode topic = obj("surveyTopic", api + "surveytopics/" + tpos, "name", t.path("name").asText(),
                    "type", t.path("type").asText());
            topic.put("position", tpos);
            ArrayNode qas = topic.putArray("questionAnswers");
            int qpos = 0;
            for (JsonNode q : t.path("questions")) {
                qpos++;
                JsonNode ans = a.path(q.path("key").asText());
                if (ans.isMissingNode()) {
                    continue;
                }
                ObjectNode qa = obj("question", q.path("question").asText(), "name", q.path("name").asText(),
                        "type", q.path("type").asText());
                qa.put("position", qpos);
                qa.put("naOption", false);
                qa.put("notApplicableAnswer", false);
                switch (q.path("type").asText()) {
                    case "rating":
                        qa.put("ratingAnswer", ans.asInt());
                        break;
                    case "range":
                        qa.put("rangeAnswer", ans.asInt());
                        ObjectNode range = qa.putObject("questionRangeOption");
                        range.put("leftValue", q.path("left").asInt());
                        range.put("rightValue", q.path("right").asInt());
                        break;
                    case "yes_no":
                        qa.put("yesNoAnswer", ans.asBoolean());
                        break;
                    case "text":
                        qa.put("textAnswer", ans.asText());
                        break;
                    default:
                        ArrayNode opts = qa.putArray("multipleChoiceOptions");
                        ArrayNode chosen = qa.putArray("multipleChoiceAnswers");
                        int k = 0;
                        for (JsonNode opt : q.path("options")) {
                            String ouri = api + "questions/" + q.path("key").asText() + "/options/" + (++k);
                            opts.add(obj("uri", ouri, "position", String.valueOf(k), "value", opt.asText()));
                            for (JsonNode pick : ans.isArray() ? ans : m.createArrayNode().add(ans)) {
                                if (pick.asText().equals(opt.asText())) {
                                    chosen.add(ouri);
                                }
                            }
                        }
                }
                qas.add(qa);
                shown++;
            }
            if (qas.size() > 0) {
                topics.add(topic);
            }
        }
        sc.put("numQuestionsShown", shown);
        o.set("surveyChannel", sc);
    }

    private ApiServer.Res review(ApiServer.Req r, String method, ObjectNode user, ObjectNode rv, String sub) {
        if (sub.equals("tickets")) {
            if ("POST".equals(method)) {
                return createTicket(r, user, rv.path("hotel").asText(), "review", rv.path("id").asText());
            }
            return list(r, linkedTickets(rv), false, this::ticketJson);
        }
        if (!sub.isEmpty()) {
            return null;
        }
        if ("PUT".equals(method)) {
            JsonNode b = r.json();
            if (!b.has("saved") && !b.has("markedResponse")) {
                return bad("Send saved or markedResponse");
            }
            if (b.has("saved")) {
                rv.put("saved", truthy(b.get("saved")));
            }
            if (b.has("markedResponse")) {
                markResponse(rv, b.get("markedResponse"), user);
            }
        } else if (!"GET".equals(method)) {
            return fail(405, "Use GET or PUT");
        }
        return ok(reviewJson(rv));
    }

    private void markResponse(ObjectNode rv, JsonNode mr, ObjectNode user) {
        long now = System.currentTimeMillis();
        ObjectNode st = obj("template", mr.path("template").asText(null), "responseBody", mr.path("responseBody").asText(""));
        st.put("createdAt", now);
        List<ObjectNode> linked = linkedTickets(rv);
        if (!linked.isEmpty()) {
            st.put("ticket", api + "tickets/" + linked.get(0).path("id").asText());
        }
        st.set("user", userJson(user));
        rv.set("markedResponse", st);
        for (ObjectNode t : linked) {
            if (t.path("closeOnResponse").asBoolean() && "open".equals(t.path("status").asText())) {
                t.put("status", "closed");
                addNote(t, user.path("id").asText(), "Closed after a response was marked for the review");
            }
        }
    }

    // ---- mentions and search folders

    private String mentionHotel(ObjectNode mn) {
        return folders.get(searchGroups.get(mn.path("searchGroup").asText()).path("folder").asText()).path("hotel").asText();
    }

    private ObjectNode mentionFor(String id, ObjectNode user) {
        ObjectNode mn = mentions.get(id);
        if (mn == null || !userHotels(user).contains(mentionHotel(mn))) {
            throw new Stop(fail(404, "No such mention"));
        }
        return mn;
    }

    private ApiServer.Res mentionList(ApiServer.Req r, ObjectNode user) {
        Ctx c = ctxFromParams(r, user, false);
        List<Predicate<ObjectNode>> filters = new ArrayList<>();
        for (String f : r.params("folder")) {
            filters.add(mn -> searchGroups.get(mn.path("searchGroup").asText()).path("folder").asText().equals(f));
        }
        for (String g : r.params("searchgroup")) {
            filters.add(mn -> mn.path("searchGroup").asText().equals(g));
        }
        for (String v : r.params("saved")) {
            filters.add(mn -> mn.path("saved").asBoolean() == (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true")));
        }
        for (String t : r.params("type")) {
            if (!MENTION_ENUM.containsKey(t)) {
                return bad("Unknown mention type " + t);
            }
            filters.add(mn -> mn.path("type").asText().equals(t));
        }
        for (String q : r.params("q")) {
            filters.add(query(q));
        }
        dateFilters(r, filters);
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode mn : mentions.values()) {
            if (c.hotelIds.contains(mentionHotel(mn)) && all(filters, mn)) {
                out.add(mn);
            }
        }
        return list(r, sortByDate(out), true, this::mentionJson);
    }

    private ObjectNode mentionJson(ObjectNode mn) {
        String id = mn.path("id").asText();
        String type = mn.path("type").asText();
        ObjectNode o = obj("uri", api + "mentions/" + id, "searchGroup", api + "searchgroups/" + mn.path("searchGroup").asText(),
                "mentionType", type, "type", type, "enumMentionType", MENTION_ENUM.get(type));
        String[] copy = {"title", "link", "authorName", "authorUrl", "content", "avatar", "preview", "userName"};
        for (String k : copy) {
            if (mn.has(k)) {
                o.put(k, mn.path(k).asText());
            }
        }
        o.put("sourceDomain", mn.path("sourceDomain").asText(""));
        o.put("createdAt", mn.path("date").asLong());
        o.put("tickets", api + "mentions/" + id + "/tickets");
        o.put("saved", yes(mn.path("saved").asBoolean()));
        o.put("ticketed", yes(!linkedTickets(mn).isEmpty()));
        o.put("kscore", mn.path("kscore").asInt());
        o.put("retweet", mn.path("retweet").asBoolean());
        return o;
    }

    private ApiServer.Res mention(ApiServer.Req r, String method, ObjectNode user, ObjectNode mn, String sub) {
        if (sub.equals("tickets")) {
            if ("POST".equals(method)) {
                return createTicket(r, user, mentionHotel(mn), "mention", mn.path("id").asText());
            }
            return list(r, linkedTickets(mn), false, this::ticketJson);
        }
        if (!sub.isEmpty()) {
            return null;
        }
        if ("PUT".equals(method)) {
            JsonNode b = r.json();
            if (!b.has("saved")) {
                return bad("Send saved");
            }
            mn.put("saved", truthy(b.get("saved")));
        }
        return ok(mentionJson(mn));
    }

    private ObjectNode folderJson(ObjectNode f) {
        ObjectNode o = obj("name", f.path("name").asText(), "uri", api + "mentions?folder=" + f.path("id").asText(),
                "group", api + "hotels/" + f.path("hotel").asText());
        ArrayNode a = o.putArray("searchGroups");
        for (JsonNode g : f.path("groups")) {
            a.add(searchGroupJson((ObjectNode) g));
        }
        return o;
    }

    private ObjectNode searchGroupJson(ObjectNode g) {
        return obj("name", g.path("name").asText(), "uri", api + "searchgroups/" + g.path("id").asText(),
                "mentions", api + "mentions?searchgroup=" + g.path("id").asText());
    }

    // ---- tickets

    private ObjectNode ticketFor(String id, ObjectNode user) {
        ObjectNode t = tickets.get(id);
        if (t == null || !userHotels(user).contains(t.path("hotel").asText())) {
            throw new Stop(fail(404, "No such ticket"));
        }
        return t;
    }

    private List<ObjectNode> linkedTickets(ObjectNode n) {
        String kind = n.has("searchGroup") ? "mention" : "review";
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode t : tickets.values()) {
            if (t.path(kind).asText().equals(n.path("id").asText())) {
                l.add(t);
            }
        }
        l.sort((a, b) -> Long.compare(b.path("created").asLong(), a.path("created").asLong()));
        return l;
    }

    private ApiServer.Res ticketList(ApiServer.Req r, Ctx c) {
        List<Predicate<ObjectNode>> filters = new ArrayList<>();
        for (String v : r.params("assignee")) {
            filters.add(t -> t.path("assignee").asText().equals(idOf(v)));
        }
        for (String v : r.params("assigner")) {
            filters.add(t -> t.path("assigner").asText().equals(idOf(v)));
        }
        for (String v : r.params("watchers")) {
            filters.add(t -> {
                for (JsonNode w : t.path("watchers")) {
                    if (w.asText().equals(idOf(v))) {
                        return true;
                    }
                }
                return false;
            });
        }
        for (String v : r.params("status")) {
            filters.add(t -> t.path("status").asText().equalsIgnoreCase(v));
        }
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode t : tickets.values()) {
            if (c.hotelIds.contains(t.path("hotel").asText()) && all(filters, t)) {
                out.add(t);
            }
        }
        out.sort((a, b) -> Long.compare(b.path("created").asLong(), a.path("created").asLong()));
        return list(r, out, false, this::ticketJson);
    }

    private ObjectNode ticketJson(ObjectNode t) {
        String id = t.path("id").asText();
        String uri = api + "tickets/" + id;
        ObjectNode o = obj("uri", uri, "name", t.path("subject").asText(), "subject", t.path("subject").asText(),
                "status", t.path("status").asText(), "content", t.path("content").asText(), "ticketNotesUri", uri + "/notes",
                "closeOnResponse", yes(t.path("closeOnResponse").asBoolean()), "hotelName",
                hotels.get(t.path("hotel").asText()).path("name").asText());
        o.put("ticketNum", t.path("num").asInt());
        o.put("createdAt", t.path("created").asLong());
        if (t.has("updated")) {
            o.put("updatedAt", t.path("updated").asLong());
        }
        if (t.has("review")) {
            o.put("review", api + "reviews/" + t.path("review").asText());
        }
        if (t.has("mention")) {
            o.put("mention", api + "mentions/" + t.path("mention").asText());
        }
        o.set("assignee", userInfo(t.path("assignee").asText()));
        o.set("assigner", userInfo(t.path("assigner").asText()));
        ArrayNode w = o.putArray("watchers");
        for (JsonNode u : t.path("watchers")) {
            w.add(userInfo(u.asText()));
        }
        ArrayNode notes = o.putArray("TicketNotes");
        int i = 0;
        for (JsonNode n : t.path("notes")) {
            notes.add(noteJson(t, n, ++i));
        }
        return o;
    }

    private ObjectNode noteJson(ObjectNode t, JsonNode n, int index) {
        String turi = api + "tickets/" + t.path("id").asText();
        ObjectNode o = obj("uri", turi + "/notes/" + index, "ticket", turi, "text", n.path("text").asText());
        o.set("createdBy", userInfo(n.path("by").asText()));
        o.put("createdAt", n.path("at").asLong());
        return o;
    }

    private void addNote(ObjectNode t, String by, String text) {
        long now = System.currentTimeMillis() / 1000;
        ObjectNode n = obj("by", by, "text", text);
        n.put("at", now);
        t.withArray("notes").add(n);
        t.put("updated", now);
    }

    /** A user reference: a user URI, id, e-mail, or an object with uri/id/email. */
    private String userRef(JsonNode n, String hotel) {
        if (n == null || n.isMissingNode() || n.isNull() || n.asText().isEmpty() && !n.isObject()) {
            return null;
        }
        String v = n.isObject() ? n.path(n.has("uri") ? "uri" : n.has("id") ? "id" : "email").asText() : n.asText();
        ObjectNode u = users.get(idOf(v));
        if (u == null) {
            u = s.userByEmail(v);
        }
        if (u == null || !userHotels(u).contains(hotel)) {
            throw new Stop(bad("Unknown user for this property: " + v));
        }
        return u.path("id").asText();
    }

    private ApiServer.Res createTicket(ApiServer.Req r, ObjectNode user, String hotel, String linkKind, String linkId) {
        JsonNode b = r.json();
        String subject = b.path("subject").asText("").trim();
        if (subject.isEmpty()) {
            return bad("A ticket needs a subject");
        }
        int num = 1000;
        for (ObjectNode t : tickets.values()) {
            num = Math.max(num, t.path("num").asInt());
        }
        String id = String.valueOf(++nextId);
        ObjectNode t = obj("id", id, "hotel", hotel, "subject", subject, "content", b.path("content").asText(""),
                "status", "open", "assigner", user.path("id").asText(), "assignee", userRef(b.get("assignee"), hotel));
        t.put("num", num + 1);
        t.put(linkKind, linkId);
        ArrayNode w = t.putArray("watchers");
        JsonNode watchers = b.path("watchers");
        if (watchers.isTextual()) {
            watchers = m.valueToTree(watchers.asText().split("\\s*,\\s*"));
        }
        for (JsonNode n : watchers) {
            String ref = userRef(n, hotel);
            if (ref != null) {
                w.add(ref);
            }
        }
        t.put("closeOnResponse", truthy(b.path("closeOnResponse")));
        t.put("created", System.currentTimeMillis() / 1000);
        addNote(t, user.path("id").asText(), "Ticket created");
        addNote(t, user.path("id").asText(), t.path("content").asText().isEmpty() ? subject : t.path("content").asText());
        t.remove("updated");
        tickets.put(id, t);
        return ok(ticketJson(t), 201).header("Location", api + "tickets/" + id);
    }

    private ApiServer.Res ticket(ApiServer.Req r, ObjectNode t, String sub) {
        if (sub.equals("notes")) {
            List<ObjectNode> notes = new ArrayList<>();
            int i = 0;
            for (JsonNode n : t.path("notes")) {
                notes.add(noteJson(t, n, ++i));
            }
            return list(r, notes, false, n -> n);
        }
        return sub.isEmpty() ? ok(ticketJson(t)) : null;
    }

    // ---- snapshots

    private ApiServer.Res snapshot(ApiServer.Req r, Ctx c, String name) {
        long now = System.currentTimeMillis() / 1000;
        long[] range = r.param("date") == null ? new long[] {now - 30 * 86400L, now} : range(r.param("date"));
        range[0] = Math.max(range[0], now - 3650 * 86400L);
        range[1] = Math.min(range[1], now);
        List<ObjectNode> revs = new ArrayList<>();
        List<ObjectNode> withSurveys = new ArrayList<>();
        for (ObjectNode rv : reviews.values()) {
            long t = rv.path("date").asLong();
            if (c.hotelIds.contains(rv.path("hotel").asText()) && t >= range[0] && t <= range[1]) {
                withSurveys.add(rv);
                if (!rv.has("channel")) {
                    revs.add(rv);
                }
            }
        }
        ObjectNode goals = goals(c);
        goals.put("newReviews", Math.round(goals.path("newReviews").asDouble() * (range[1] - range[0]) / (30 * 86400.0)));
        ObjectNode o = m.createObjectNode();
        switch (name) {
            case "overview":
                o.set("totals", reviewData(revs, c));
                ObjectNode g = goals.deepCopy();
                g.remove("reviewResponsePct");
                o.set("goals", g);
                long span = range[1] - range[0];
                long bucket = span <= 14 * 86400L ? 86400L : span <= 92 * 86400L ? 7 * 86400L : 30 * 86400L;
                ArrayNode hist = o.putArray("histogram");
                for (long t = range[0]; t < range[1]; t += bucket) {
                    List<ObjectNode> in = new ArrayList<>();
                    for (ObjectNode rv : revs) {
                        if (rv.path("date").asLong() >= t && rv.path("date").asLong() < t + bucket) {
                            in.add(rv);
                        }
                    }
                    ObjectNode h = hist.addObject();
                    h.put("time", t * 1000);
                    h.set("values", reviewData(in, c));
                }
                Map<String, Integer> bySite = new LinkedHashMap<>();
                for (ObjectNode rv : revs) {
                    bySite.merge(sites.get(rv.path("site").asText()).path("displayName").asText(), 1, Integer::sum);
                }
                ArrayNode stats = o.putArray("statsByReviewSite");
                for (Map.Entry<String, Integer> e : bySite.entrySet()) {
                    stats.addObject().put("reviewSite", e.getKey()).put("newReviews", e.getValue());
                }
                break;
            case "reviews":
                o.set("property", ratingBreakdown(c.name(), revs));
                ArrayNode comp = o.putArray("competitors");
                Set<String> compIds = new LinkedHashSet<>();
                for (String h : c.hotelIds) {
                    for (JsonNode n : hotels.get(h).path("competitors")) {
                        compIds.add(n.asText());
                    }
                }
                for (String cid : compIds) {
                    List<ObjectNode> theirs = new ArrayList<>();
                    for (ObjectNode rv : reviews.values()) {
                        long t = rv.path("date").asLong();
                        if (rv.path("hotel").asText().equals(cid) && t >= range[0] && t <= range[1]) {
                            theirs.add(rv);
                        }
                    }
                    comp.add(ratingBreakdown(hotels.get(cid).path("name").asText(), theirs));
                }
                break;
            case "sentiment":
                o.set("trendingPositive", trending(withSurveys, "positive", 4, 5));
                o.set("trendingNegative", trending(withSurveys, "negative", 0, 2));
                break;
            case "engagement":
                int[] totals = new int[6];
                String[] keys = {"twitterUpdates", "facebookUpdates", "twitterNewFollowers", "facebookNewFans",
                    "foursquareCheckins", "foursquareTips"};
                for (ObjectNode p : ofHotels(asList(d.path("posts")), c)) {
                    long t = p.path("date").asLong();
                    if (t >= range[0] && t <= range[1]) {
                        totals["twitter".equals(accounts.get(p.path("account").asText()).path("accountType").asText()) ? 0 : 1]++;
                    }
                }
                for (ObjectNode a : ofHotels(asList(d.path("audience")), c)) {
                    long t = a.path("date").asLong();
                    if (t >= range[0] && t <= range[1]) {
                        totals[2] += a.path("twitterFollowers").asInt();
                        totals[3] += a.path("facebookFans").asInt();
                        totals[4] += a.path("foursquareCheckins").asInt();
                        totals[5] += a.path("foursquareTips").asInt();
                    }
                }
                ObjectNode tot = o.putObject("totals");
                for (int i = 0; i < keys.length; i++) {
                    tot.put(keys[i], totals[i]);
                }
                int responses = 0;
                for (ObjectNode rv : revs) {
                    responses += replied(rv) ? 1 : 0;
                }
                tot.put("reviewResponses", responses);
                tot.put("reviewResponsePct", revs.isEmpty() ? 0 : round1(100.0 * responses / revs.size()));
                o.putObject("goals").put("reviewResponsePct", goals.path("reviewResponsePct").asDouble());
                break;
            default:
                return null;
        }
        return ok(o);
    }

    private ObjectNode goals(Ctx c) {
        ObjectNode g = m.createObjectNode();
        String[] avg = {"posReviewsPct", "averageRating", "reviewResponsePct"};
        double ranking = Double.MAX_VALUE;
        double pctl = 0;
        double newReviews = 0;
        for (String h : c.hotelIds) {
            JsonNode hg = hotels.get(h).path("goals");
            newReviews += hg.path("newReviews").asDouble();
            ranking = Math.min(ranking, hg.path("tripadvisorMarketRanking").asDouble());
            pctl = Math.max(pctl, hg.path("tripadvisorMarketRankingPctl").asDouble());
            for (String k : avg) {
                g.put(k, g.path(k).asDouble() + hg.path(k).asDouble() / c.hotelIds.size());
            }
        }
        g.put("newReviews", newReviews);
        g.put("tripadvisorMarketRanking", ranking == Double.MAX_VALUE ? 0 : ranking);
        g.put("tripadvisorMarketRankingPctl", pctl);
        return g;
    }

    private ObjectNode reviewData(List<ObjectNode> revs, Ctx c) {
        int pos = 0;
        double sum = 0;
        for (ObjectNode rv : revs) {
            pos += rv.path("rating").asDouble() >= 4 ? 1 : 0;
            sum += rv.path("rating").asDouble();
        }
        double ranking = Double.MAX_VALUE;
        double pctl = 0;
        for (String h : c.hotelIds) {
            ranking = Math.min(ranking, hotels.get(h).path("tripadvisor").path("ranking").asDouble());
            pctl = Math.max(pctl, hotels.get(h).path("tripadvisor").path("rankingPctl").asDouble());
        }
        ObjectNode o = m.createObjectNode();
        o.put("newReviews", revs.size());
        o.put("posReviews", pos);
        o.put("posReviewsPct", revs.isEmpty() ? 0 : round1(100.0 * pos / revs.size()));
        o.put("averageRating", revs.isEmpty() ? 0 : round1(sum / revs.size()));
        o.put("tripadvisorMarketRanking", ranking == Double.MAX_VALUE ? 0 : ranking);
        o.put("tripadvisorMarketRankingPctl", pctl);
        return o;
    }

    private ObjectNode ratingBreakdown(String name, List<ObjectNode> revs) {
        int[] n = new int[3];
        double sum = 0;
        for (ObjectNode rv : revs) {
            double rating = rv.path("rating").asDouble();
            sum += rating;
            n[rating >= 4 ? 0 : rating <= 2 ? 1 : 2]++;
        }
        ObjectNode o = obj("hotelName", name);
        o.put("rating", revs.isEmpty() ? 0 : round1(sum / revs.size()));
        o.put("positiveReviews", n[0]);
        o.put("negativeReviews", n[1]);
        o.put("neutralReviews", n[2]);
        return o;
    }

    private ObjectNode trending(List<ObjectNode> revs, String kind, double min, double max) {
        ObjectNode o = m.createObjectNode();
        int total = 0;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ObjectNode rv : revs) {
            double rating = rv.path("rating").asDouble();
            if (rating < min || rating > max) {
                continue;
            }
            total++;
            String text = doc(rv).text();
            for (JsonNode term : d.path("sentiment").path(kind)) {
                if (Pattern.compile("\\b" + Pattern.quote(term.asText()) + "\\b", Pattern.CASE_INSENSITIVE).matcher(text).find()) {
                    counts.merge(term.asText(), 1, Integer::sum);
                }
            }
        }
        o.put("total", total);
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            o.put(e.getKey(), e.getValue());
        }
        return o;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    // ---- templates, social media, short URLs, date filters

    private List<ObjectNode> ofHotels(Iterable<ObjectNode> items, Ctx c) {
        List<ObjectNode> l = new ArrayList<>();
        for (ObjectNode n : items) {
            if (c.hotelIds.contains(n.path("hotel").asText())) {
                l.add(n);
            }
        }
        return l;
    }

    private ObjectNode templateJson(ObjectNode t) {
        return obj("uri", api + "responsetemplates/" + t.path("id").asText(), "name", t.path("name").asText(),
                "body", t.path("body").asText());
    }

    private ObjectNode accountJson(ObjectNode a) {
        return obj("uri", api + "socialaccounts/" + a.path("id").asText(), "accountType", a.path("accountType").asText(),
                "accountUserName", a.path("accountUserName").asText());
    }

    private ObjectNode postJson(ObjectNode p) {
        ObjectNode a = accounts.get(p.path("account").asText());
        ObjectNode o = obj("uri", api + "socialposts/" + p.path("id").asText(), "post", p.path("post").asText(),
                "account", api + "socialaccounts/" + a.path("id").asText(), "accountType", a.path("accountType").asText());
        o.put("createdAt", p.path("date").asLong());
        return o;
    }

    private ApiServer.Res socialPost(ApiServer.Req r, Ctx c) {
        JsonNode b = r.json();
        String text = b.path("post").asText("").trim();
        ObjectNode a = accounts.get(idOf(b.path("account").asText("")));
        if (text.isEmpty() || a == null || !c.hotelIds.contains(a.path("hotel").asText())) {
            return bad("A post needs text and one of this property's social accounts");
        }
        ObjectNode p = obj("id", String.valueOf(++nextId), "hotel", a.path("hotel").asText(), "account",
                a.path("id").asText(), "post", text);
        p.put("date", System.currentTimeMillis() / 1000);
        d.withArray("posts").add(p);
        return ok(postJson(p), 201);
    }

    private ApiServer.Res shortUrl(ApiServer.Req r) {
        JsonNode b = r.json();
        String url = b.path("originalUrl").asText("");
        if (!url.startsWith("http")) {
            return bad("originalUrl must be an http(s) URL");
        }
        String code = Integer.toString(++nextId, 36);
        shortUrls.put(code, url);
        return ok(obj("originalUrl", url, "shortUrl", api + "s/" + code, "shareType", b.path("shareType").asText(null)), 201);
    }

    private ObjectNode dateFilterJson(ObjectNode f) {
        long now = System.currentTimeMillis() / 1000;
        return obj("displayName", f.path("displayName").asText(), "queryParam",
                f.has("days") ? "date=" + (now - f.path("days").asLong() * 86400) + ".." + now : "");
    }

    // ---- web pages and images (no sign-in: opened in web views and browsers)

    private ApiServer.Res page(ApiServer.Req r, String[] seg) {
        if (seg.length == 2 && pages.containsKey(seg[1])) {
            return ApiServer.Res.html(200, pages.get(seg[1]).path("html").asText());
        }
        if (seg.length == 2 && seg[1].equals("update")) {
            return ApiServer.Res.html(200, "<h1>Update required</h1><p>" + ApiServer.esc(d.path("forceUpdateMessage").asText())
                    + "</p>");
        }
        ObjectNode rv = seg.length == 3 ? reviews.get(seg[2]) : null;
        if (rv == null) {
            return null;
        }
        ObjectNode site = sites.get(rv.path("site").asText());
        String hotel = hotels.get(rv.path("hotel").asText()).path("name").asText();
        String head = "<h1>" + ApiServer.esc(rv.path("title").asText()) + "</h1><p>" + rv.path("rating").asInt() + "/5 on "
                + ApiServer.esc(site.path("displayName").asText()) + " for " + ApiServer.esc(hotel) + ", by "
                + ApiServer.esc(rv.path("author").asText()) + " (" + sdate(rv.path("date").asLong()) + ")</p><p>"
                + ApiServer.esc(rv.path("body").asText()) + "</p>";
        if (seg[1].equals("review")) {
            JsonNode resp = rv.path("response");
            return ApiServer.Res.html(200, head + (resp.isMissingNode() ? "" : "<h2>Response from "
                    + ApiServer.esc(resp.path("author").asText()) + "</h2><p>" + ApiServer.esc(resp.path("body").asText()) + "</p>"));
        }
        if (!seg[1].equals("reply")) {
            return null;
        }
        if (!site.path("allowsResponse").asBoolean() || rv.has("channel") || rv.path("responseDisallowed").asBoolean()) {
            return ApiServer.Res.html(403, "<h1>This site does not take responses</h1>");
        }
        if ("POST".equals(r.method)) {
            Map<String, String> p = r.allParams();
            String body = p.get("body") == null ? "" : p.get("body").trim();
            if (!body.isEmpty()) {
                ObjectNode resp = obj("body", body, "author", p.get("author") == null || p.get("author").trim().isEmpty()
                        ? hotel + " Management" : p.get("author").trim());
                resp.put("date", System.currentTimeMillis() / 1000);
                rv.set("response", resp);
                return ApiServer.Res.html(200, head + "<p class=\"done\">Your response was posted.</p>");
            }
        }
        return ApiServer.Res.html(200, head + "<form method=\"post\"><label>Your name <input name=\"author\"></label>"
                + "<label>Response <textarea name=\"body\"></textarea></label><button type=\"submit\">Post response</button></form>");
    }

    private ApiServer.Res image(String name) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ApiServer.Res res = new ApiServer.Res();
        res.status = 200;
        res.type = "image/png";
        res.gzip = false;
        res.body = out.toByteArray();
        return res;
    }

    // ---- helpers

    private ApiServer.Res list(ApiServer.Req r, List<ObjectNode> all, boolean paged, Function<ObjectNode, JsonNode> json) {
        int total = all.size();
        List<ObjectNode> items = all;
        String next = null;
        if (paged || r.param("page") != null || r.param("size") != null) {
            int size = intParam(r, "size", 10);
            int page = intParam(r, "page", 0);
            if (size < 1) {
                return bad("size must be at least 1");
            }
            int from = (int) Math.min(total, (long) page * size);
            int to = Math.min(total, from + size);
            items = all.subList(from, to);
            if (to < total) {
                next = r.urlWith("page", String.valueOf(page + 1));
            }
        }
        ArrayNode a = m.createArrayNode();
        for (ObjectNode n : items) {
            a.add(json.apply(n));
        }
        ApiServer.Res res = ok(a).header(COUNT, String.valueOf(total));
        if (next != null) {
            res.header(NEXT, next);
        }
        return res;
    }

    private int intParam(ApiServer.Req r, String k, int def) {
        String v = r.param(k);
        try {
            int i = v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
            if (i < 0) {
                throw new NumberFormatException();
            }
            return i;
        } catch (NumberFormatException e) {
            throw new Stop(bad(k + " must be a non-negative number"));
        }
    }

    private static List<ObjectNode> sortByDate(List<ObjectNode> l) {
        l.sort((a, b) -> {
            int c = Long.compare(b.path("date").asLong(), a.path("date").asLong());
            return c != 0 ? c : a.path("id").asText().compareTo(b.path("id").asText());
        });
        return l;
    }

    private static List<ObjectNode> asList(JsonNode array) {
        List<ObjectNode> l = new ArrayList<>();
        for (JsonNode n : array) {
            l.add((ObjectNode) n);
        }
        return l;
    }

    private ObjectNode obj(String... kv) {
        ObjectNode o = m.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.put(kv[i], kv[i + 1]);
            }
        }
        return o;
    }

    private static String yes(boolean b) {
        return b ? "yes" : "no";
    }

    private static boolean truthy(JsonNode n) {
        return n != null && (n.isBoolean() ? n.asBoolean()
                : n.asText().equalsIgnoreCase("yes") || n.asText().equalsIgnoreCase("true"));
    }

    private static String sdate(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(sec * 1000));
    }

    private static ApiServer.Res ok(JsonNode n) {
        return ok(n, 200);
    }

    private static ApiServer.Res ok(JsonNode n, int status) {
        ApiServer.Res r = ApiServer.Res.json(status, n);
        r.gzip = true;
        return r;
    }

    private static ApiServer.Res fail(int status, String message) {
        ApiServer.Res r = ApiServer.Res.error(status, message);
        r.gzip = true;
        return r;
    }

    /** 400 with the body the review lists read: [{"message": ...}]. */
    private ApiServer.Res bad(String message) {
        ArrayNode a = m.createArrayNode();
        a.addObject().put("message", message);
        return ok(a, 400);
    }
}
