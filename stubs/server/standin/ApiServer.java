// Stand-in server for everything the app reaches over the network: the app's API (/api/, see Api),
// the sign-in service endpoints of the Auth0 SDK (see Auth) and the Google Translate v2 REST
// endpoints (see Translate). Plain com.sun.net.httpserver on the loopback address; data from
// standin/data.json on the class path, where "{api}" stands for the API base URL and {"$ago": days}
// for a time that many days before the load (Unix seconds), so date filters always find the data.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Answers every request from one in-memory copy of data.json on a single plain-HTTP loopback port,
 * whereas the real Auth0 sign-in service and Google Translate are reached over HTTPS at their own
 * hosts. One instance runs per port. Requests are routed by path prefix: /api/ goes to Api,
 * /language/ to Translate, and anything else to Auth. They are handled one at a time under the
 * server's lock, and nothing is written back to disk, so changes made through the API or sign-in
 * last only until reset() or a restart.
 */
public final class ApiServer {
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();

    final ObjectMapper mapper = new ObjectMapper();
    final int port;
    /** http://localhost:PORT/ (the sign-in domain and translate host) and its /api/ base. */
    final String base;
    final String api;
    ObjectNode data;
    long loadedAt;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Auth auth;
    private Translate translate;
    private Api apiHandler;

    private ApiServer(int port) throws IOException {
        this.port = port;
        this.base = "http://localhost:" + port + "/";
        this.api = base + "api/";
        load();
        auth = new Auth(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-" + port);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static synchronized ApiServer start(int port) {
        ApiServer s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new ApiServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the stand-in server on port " + port, e);
            }
            RUNNING.put(port, s);
        }
        return s;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads data.json and forgets everything stored since, so each test starts from the same state. */
    public synchronized void reset() {
        load();
        auth.clear();
    }

    /** Sets the lowest app version the API accepts (data.json's minClientVersion) until the next reset(). */
    public synchronized void setMinClientVersion(String version) {
        data.put("minClientVersion", version);
    }

    /** Sets the viewType of the view with this key (data.json's views) until the next reset(). */
    public synchronized void setViewType(String key, String viewType) {
        for (JsonNode v : data.path("views")) {
            if (v.path("key").asText().equals(key)) {
                ((ObjectNode) v).put("viewType", viewType);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port + "/ (API at /api/)");
        Thread.currentThread().join();
    }

    private synchronized void load() {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/data.json is not on the class path");
            }
            loadedAt = System.currentTimeMillis();
            data = (ObjectNode) resolve(mapper.readTree(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        translate = new Translate(this);
        apiHandler = new Api(this);
    }

    private JsonNode resolve(JsonNode n) {
        if (n.isTextual()) {
            return n.asText().contains("{api}") ? new TextNode(n.asText().replace("{api}", api)) : n;
        }
        if (n.isObject() && n.size() == 1 && n.has("$ago")) {
            return LongNode.valueOf((loadedAt - Math.round(n.get("$ago").asDouble() * 86400000L)) / 1000);
        }
        if (n.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> it = n.fields();
            while (it.hasNext()) {
                Map.Entry<String, JsonNode> e = it.next();
                e.setValue(resolve(e.getValue()));
            }
        } else if (n.isArray()) {
            ArrayNode a = (ArrayNode) n;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolve(a.get(i)));
            }
        }
        return n;
    }

    // ---- users, shared by Api and Auth

    ObjectNode userByEmail(String email) {
        for (JsonNode u : data.path("users")) {
            if (u.path("email").asText().equalsIgnoreCase(email == null ? "" : email.trim())) {
                return (ObjectNode) u;
            }
        }
        return null;
    }

    /** The user when the password is the user's own; SSO users sign in with their identity provider password. */
    ObjectNode checkPassword(String email, String password) {
        ObjectNode u = userByEmail(email);
        return u != null && password != null && password.equals(u.path("password").asText()) ? u : null;
    }

    Auth auth() {
        return auth;
    }

    // ---- HTTP plumbing

    private void exchange(HttpExchange x) throws IOException {
        Res res;
        try {
            Req r = new Req(x);
            synchronized (this) {
                if (r.path.startsWith("/api/")) {
                    res = apiHandler.handle(r);
                } else if (r.path.startsWith("/language/")) {
                    res = translate.handle(r);
                } else {
                    res = auth.handle(r);
                }
            }
            if (res == null) {
                res = Res.error(404, "No such resource: " + r.method + " " + r.path);
            }
            if (res.gzip == null) {
                String ae = x.getRequestHeaders().getFirst("Accept-Encoding");
                res.gzip = ae != null && ae.contains("gzip");
            }
        } catch (RuntimeException e) {
            res = Res.error(500, String.valueOf(e));
            res.gzip = false;
        }
        Headers h = x.getResponseHeaders();
        h.set("Cache-Control", "no-cache");
        h.set("Content-Type", res.type);
        for (Map.Entry<String, String> e : res.headers.entrySet()) {
            h.set(e.getKey(), e.getValue());
        }
        byte[] body = res.body == null ? new byte[0] : res.body;
        if (res.gzip && body.length > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(body);
            }
            body = bos.toByteArray();
            h.set("Content-Encoding", "gzip");
        }
        if ("HEAD".equals(x.getRequestMethod()) || body.length == 0) {
            x.sendResponseHeaders(res.status, -1);
        } else {
            x.sendResponseHeaders(res.status, body.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(body);
            }
        }
        x.close();
    }

    static String dec(String s) {
        try {
            String v = URLDecoder.decode(s, "UTF-8");
            return v.indexOf('\uFFFD') >= 0 ? URLDecoder.decode(s, "ISO-8859-1") : v;
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String k = dec(eq < 0 ? pair : pair.substring(0, eq));
                    m.computeIfAbsent(k, key -> new ArrayList<>()).add(eq < 0 ? "" : dec(pair.substring(eq + 1)));
                }
            }
        }
        return m;
    }

    /** One request: method, raw path, decoded query parameters, headers and body. */
    final class Req {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, List<String>> query;
        final Headers headers;
        final byte[] body;
        private JsonNode json;

        Req(HttpExchange x) throws IOException {
            method = x.getRequestMethod();
            path = x.getRequestURI().getRawPath();
            rawQuery = x.getRequestURI().getRawQuery();
            query = parseQuery(rawQuery);
            headers = x.getRequestHeaders();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            String ce = x.getRequestHeaders().getFirst("Content-Encoding");
            try (InputStream in = ce != null && ce.contains("gzip") ? new GZIPInputStream(x.getRequestBody())
                    : x.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    b.write(buf, 0, n);
                }
            }
            body = b.toByteArray();
        }

        String param(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String k) {
            List<String> v = query.get(k);
            return v == null ? Collections.<String>emptyList() : v;
        }

        String header(String k) {
            return headers.getFirst(k);
        }

        /** Query parameters, then form or JSON body fields (first value of each). */
        Map<String, String> allParams() {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                m.put(e.getKey(), e.getValue().get(0));
            }
            JsonNode j = jsonOrNull();
            if (j != null && j.isObject()) {
                Iterator<Map.Entry<String, JsonNode>> it = j.fields();
                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> e = it.next();
                    if (e.getValue().isValueNode()) {
                        m.put(e.getKey(), e.getValue().asText());
                    }
                }
            } else if (j == null && body.length > 0) {
                for (Map.Entry<String, List<String>> e : parseQuery(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                    m.put(e.getKey(), e.getValue().get(0));
                    if (e.getKey().equals("q")) {
                        query.computeIfAbsent("q", k -> new ArrayList<>()).addAll(e.getValue());
                    }
                }
            }
            return m;
        }

        /** The body as JSON when it is JSON, else null. */
        JsonNode jsonOrNull() {
            if (json == null && body.length > 0) {
                String t = header("Content-Type");
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if ((t != null && t.contains("json")) || text.startsWith("{") || text.startsWith("[")) {
                    try {
                        json = mapper.readTree(text);
                    } catch (IOException e) {
                        json = null;
                    }
                }
            }
            return json;
        }

        JsonNode json() {
            JsonNode j = jsonOrNull();
            return j == null ? mapper.createObjectNode() : j;
        }

        /** This request's absolute URL with the given parameter set (or removed with null). */
        String urlWith(String key, String value) {
            StringBuilder b = new StringBuilder(base).append(path.substring(1));
            char sep = '?';
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (!pair.isEmpty() && !dec(pair.split("=", 2)[0]).equals(key)) {
                        b.append(sep).append(pair);
                        sep = '&';
                    }
                }
            }
            if (value != null) {
                b.append(sep).append(key).append('=').append(enc(value));
            }
            return b.toString();
        }
    }

    /** One response. gzip: null = only when the client accepts it. */
    static final class Res {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] body;
        Boolean gzip;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Res json(int status, JsonNode node) {
            Res r = new Res();
            r.status = status;
            r.body = node == null ? null : node.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res error(int status, String message) {
            ObjectNode o = JsonNodeFactory.instance.objectNode();
            o.put("message", message);
            return json(status, o);
        }

        static Res html(int status, String content) {
            Res r = new Res();
            r.status = status;
            r.type = "text/html; charset=utf-8";
            r.gzip = false;
            r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"><title>Calvinor</title></head><body>" + content
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res redirect(String location) {
            Res r = new Res();
            r.status = 302;
            r.gzip = false;
            r.headers.put("Location", location);
            return r;
        }

        Res header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }
}
