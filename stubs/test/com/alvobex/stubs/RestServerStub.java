package com.alvobex.stubs;

import com.alvobex.util.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST server (the addresses of ApiUrls), run in process on a loopback port:
 * start() points ApiUrls at it. It speaks the app's conventions: form posts carrying access_token,
 * "_method=PUT|DELETE" on POST, the token also taken from an Authorization header, replies
 * {"statusCode":200,"data":...}, refusals as HTTP 200 with an errCode (or an OAuth-style
 * "error"), 401 for a bad token. State lives in memory: the accounts here, and each area's own in
 * its route class (AccountRoutes, ...), which registers its addresses in the constructor.
 */
public class RestServerStub {
    /** One request as the routes see it. */
    public static final class Req {
        public String method;
        public String path;
        public final List<String> args = new ArrayList<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public String token;
        public User user;

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        public String arg(int index) {
            return args.get(index);
        }
    }

    public interface Handler {
        JSONObject handle(Req req) throws Exception;
    }

    /** An account: its id (the app's "identity"), sign-in data and profile. */
    public static final class User {
        public final String id;
        public String email;
        public String password;
        public final JSONObject profile = new JSONObject();

        User(String id, String email, String password) throws Exception {
            this.id = id;
            this.email = email;
            this.password = password;
            profile.put("identity", id).put("email", email)
                    .put("first_name", "").put("m_name", "").put("last_name", email.split("@")[0])
                    .put("avatar", "").put("lang_id", 1).put("gender", "").put("birthday", "")
                    .put("introduce", "").put("auto_accept_friend_invitation", false)
                    .put("auto_accept_circle_invitation", false)
                    .put("circle_num", 0).put("buzz_num", 0).put("post_num", 0)
                    .put("is_admin", false).put("is_guru", false);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, Pattern pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    public AccountRoutes accounts;
    public WatchListRoutes watchLists;
    /** the instruments and prices every stand-in shares (StandIns hands it to the others) */
    public final PriceTable prices = new PriceTable();
    public BuzzRoutes buzz;
    public FriendRoutes friends;
    public CircleRoutes circles;
    public CouponRoutes coupons;
    public final Map<String, User> users = new HashMap<>();
    /** access and refresh tokens to their user ids */
    public final Map<String, String> accessTokens = new HashMap<>();
    public final Map<String, String> refreshTokens = new HashMap<>();
    /** uploaded images by the path the app asks for under ApiUrls.IMAGE_BASE_URL */
    public final Map<String, byte[]> images = new HashMap<>();
    private HttpServer server;
    private int nextId = 1;

    public RestServerStub() {
        new AccountRoutes(this);
        new WatchListRoutes(this);
        new StockRoutes(this);
        new BuzzRoutes(this);
        new FriendRoutes(this);
        new CircleRoutes(this);
        new CouponRoutes(this);
    }

    /** Starts on a free loopback port and points ApiUrls at it. */
    public static RestServerStub start() throws IOException {
        RestServerStub stub = new RestServerStub();
        stub.listen(0);
        return stub;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        ApiUrls.setRoot(root());
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** Registers an address (a regex below /api/, groups become args) that needs a valid token. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), false, handler));
    }

    /** Registers an address that anyone may call. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), true, handler));
    }

    public synchronized User createUser(String email, String password) throws Exception {
        User user = new User(newId(), email, password);
        users.put(user.id, user);
        return user;
    }

    public synchronized User findByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The id of the user the access token belongs to, null for none (the other stand-ins check their callers by it). */
    synchronized String userIdOf(String token) {
        return token == null ? null : accessTokens.get(token);
    }

    /** A new session for the user: {access_token, refresh_token, expires_in}. */
    public synchronized JSONObject issueTokens(User user) throws Exception {
        String access = "at" + newId() + Long.toHexString(System.nanoTime());
        String refresh = "rt" + newId() + Long.toHexString(System.nanoTime());
        accessTokens.put(access, user.id);
        refreshTokens.put(refresh, user.id);
        return new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("expires_in", 3600);
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("statusCode", 200);
    }

    public static JSONObject ok(Object data) throws Exception {
        return ok().put("data", data);
    }

    /** {"statusCode":200,"data":{"list":[...]}} */
    public static JSONObject okList(JSONArray list) throws Exception {
        return ok(new JSONObject().put("list", list));
    }

    /** A refusal by code: the app shows its own text for the code. */
    public static JSONObject refuse(int code) throws Exception {
        return new JSONObject().put("errCode", code);
    }

    /** An OAuth-style refusal carrying the server's message (statusCode -1 in the app). */
    public static JSONObject error(String error, String description) throws Exception {
        return new JSONObject().put("error", error).put("error_description", description);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = parse(exchange);
            String local = req.path.startsWith("/api/") ? req.path.substring(5) : req.path;
            if (req.method.equals("GET") && local.startsWith("images/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(local.substring(7));
                }
                reply(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
                return;
            }
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(local);
                if (!route.method.equals(req.method) || !matcher.matches()) {
                    continue;
                }
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    req.args.add(URLDecoder.decode(matcher.group(i), "UTF-8"));
                }
                JSONObject answer;
                synchronized (this) {
                    String userId = userIdOf(req.token);
                    req.user = userId == null ? null : users.get(userId);
                    if (!route.open && req.user == null) {
                        reply(exchange, 401, "{\"error\":\"invalid_token\",\"error_description\":\"Not authorized\"}");
                        return;
                    }
                    answer = route.handler.handle(req);
                }
                reply(exchange, 200, answer.toString());
                return;
            }
            reply(exchange, 404, "{}");
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "{}");
        }
    }

    /** Replies with a JSON body (the other com.sun.net.httpserver stand-ins reply through these too). */
    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    private static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            decodeForm(query, req.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            decodeMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        String override = req.params.get("_method");
        if (req.method.equals("POST") && override != null) {
            req.method = override.toUpperCase();
        }
        req.token = req.params.get("access_token");
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if ((req.token == null || req.token.isEmpty() || req.token.equals("null")) && header != null) {
            req.token = header.replaceFirst("^(?i)(token|bearer) ", "").trim();
        }
        return req;
    }

    private static void decodeForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    /**
     * The name=value pairs of a query or form (null: none) as the other stand-ins read them: unlike
     * decodeForm, a pair without a name or without '=' is left out.
     */
    static Map<String, String> decodeQuery(String raw) throws IOException {
        Map<String, String> into = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return into;
    }

    /** Splits a multipart body: text parts become params, parts with a file name become files. */
    private static void decodeMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(name.group(1), bytes);
            } else {
                req.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    static String readText(InputStream in) throws IOException {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    /** Keeps an uploaded image and returns the path the app asks for it by. */
    public synchronized String storeImage(byte[] bytes) {
        String path = "img" + newId() + ".jpg";
        images.put(path, bytes);
        images.put(path.split("\\.")[0] + "-small.png", bytes);
        return path;
    }
}
