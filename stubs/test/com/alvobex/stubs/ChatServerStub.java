package com.alvobex.stubs;

import com.alvobex.alvobex.R;
import com.alvobex.stubs.RestServerStub.User;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat service: the REST calls of com.alvobex.network.ChatApi (below /api/) and
 * the socket.io endpoint the app's ChatSocket joins with ?token=<key>, on the port of chat_server_url
 * (18081): netty-socketio serves /socket.io and a handler added to its pipeline serves /api/.
 * Accounts and access tokens are the REST stand-in's. Rooms, invitations, messages, guru sessions
 * and unread counts live in memory; a message goes to the other users' sockets, a change of a room
 * to every member's, as the events the app subscribes to.
 */
public class ChatServerStub {
    /** A group room; members, admins and invited users by id. */
    public static final class Room {
        public final String id;
        final long hash;
        public String title;
        public String icon;
        public final List<String> users = new ArrayList<>();
        public final List<String> admins = new ArrayList<>();
        public final List<String> invitations = new ArrayList<>();
        public final List<JSONObject> messages = new ArrayList<>();

        Room(String id, long hash) {
            this.id = id;
            this.hash = hash;
        }
    }

    /** A guru conversation between a guru and an asker. */
    public static final class Session {
        public final String id;
        final long hash;
        public final String guru;
        public final String asker;
        public final List<JSONObject> messages = new ArrayList<>();

        Session(String id, long hash, String guru, String asker) {
            this.id = id;
            this.hash = hash;
            this.guru = guru;
            this.asker = asker;
        }
    }

    private static final class Req {
        String method;
        final List<String> args = new ArrayList<>();
        final Map<String, List<String>> params = new HashMap<>();
        JSONObject json = new JSONObject();
        User user;

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        String arg(int index) {
            return args.get(index);
        }
    }

    private interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final RestServerStub rest;
    private final SocketIOServer socket;
    private final List<Object[]> routes = new ArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();
    /** socket keys to user ids, and when each was handed out */
    public final Map<String, String> keys = new HashMap<>();
    public final Map<String, Long> keyTimes = new HashMap<>();
    private static final long KEY_TTL_MILLIS = 15 * 60 * 1000L;
    public final Map<String, Room> rooms = new LinkedHashMap<>();
    public final Map<String, Session> sessions = new LinkedHashMap<>();
    /** private messages by the two user ids, sorted and joined with "|" */
    public final Map<String, List<JSONObject>> privateMessages = new HashMap<>();
    /** unread counts by "user|private|other user" or "user|rooms|room" */
    public final Map<String, Integer> unread = new HashMap<>();
    /** users connected over the socket */
    public final List<String> online = Collections.synchronizedList(new ArrayList<>());
    /** While set, the REST calls answer 503, as during maintenance; the sockets stay. */
    public volatile boolean down;
    private int nextId = 1;
    private long lastTime;

    public ChatServerStub(RestServerStub rest) {
        this.rest = rest;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(URI.create(RuntimeEnvironment.getApplication().getString(R.string.chat_server_url)).getPort());
        config.setAllowCustomRequests(true);
        config.getSocketConfig().setReuseAddress(true);
        socket = new SocketIOServer(config);
        socket.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "chatApi", new SimpleChannelInboundHandler<FullHttpRequest>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) {
                        serve(ctx, request);
                    }
                });
            }
        });
        socket.addConnectListener(this::connected);
        socket.addDisconnectListener(client -> online.remove(client.get("user")));
        routes();
    }

    public static ChatServerStub start(RestServerStub rest) {
        ChatServerStub stub = new ChatServerStub(rest);
        stub.socket.start();
        return stub;
    }

    public void stop() {
        socket.stop();
    }

    private void connected(SocketIOClient client) {
        String key = client.getHandshakeData().getSingleUrlParam("token");
        String userId;
        boolean expired;
        synchronized (this) {
            userId = keys.get(key);
            expired = userId != null && System.currentTimeMillis() - keyTimes.get(key) > KEY_TTL_MILLIS;
        }
        if (userId == null || expired) {
            // the client drops the connection itself on these two errors
            client.sendEvent("error", expired ? "Expired" : "Not Authorized");
            return;
        }
        client.set("user", userId);
        client.joinRoom(userId);
        online.add(userId);
    }

    /** Makes every key handed out so far expired and drops the sockets, as when their time runs out. */
    public void expireKeys() {
        synchronized (this) {
            keyTimes.replaceAll((key, time) -> 0L);
        }
        for (SocketIOClient client : socket.getAllClients()) {
            client.disconnect();
        }
    }

    private void push(String userId, String event, JSONObject payload) throws Exception {
        socket.getRoomOperations(userId).sendEvent(event, mapper.readValue(payload.toString(), Map.class));
    }

    private void pushRoom(Room room, String except, String event, JSONObject payload) throws Exception {
        for (String userId : new ArrayList<>(room.users)) {
            if (!userId.equals(except)) {
                push(userId, event, payload);
            }
        }
    }

    private JSONObject profile(String userId) {
        User user = rest.users.get(userId);
        return user == null ? new JSONObject() : user.profile;
    }

    private JSONArray profiles(List<String> userIds) {
        JSONArray array = new JSONArray();
        for (String userId : userIds) {
            array.put(profile(userId));
        }
        return array;
    }

    private JSONObject json(Room room) throws Exception {
        return new JSONObject().put("_id", room.id).put("title", room.title).put("hash", room.hash)
                .put("icon", room.icon).put("admins", profiles(room.admins))
                .put("users", profiles(room.users)).put("invitations", profiles(room.invitations));
    }

    private JSONObject json(Session session) throws Exception {
        return new JSONObject().put("_id", session.id).put("hash", session.hash)
                .put("guru", profile(session.guru)).put("asker", profile(session.asker));
    }

    private JSONArray rooms(String userId, boolean invited) throws Exception {
        JSONArray array = new JSONArray();
        for (Room room : rooms.values()) {
            if ((invited ? room.invitations : room.users).contains(userId)) {
                array.put(json(room));
            }
        }
        return array;
    }

    /** The room the user is in, or null (404): gone, or the user is no longer a member. */
    private Room room(Req req, String id) {
        Room room = rooms.get(id);
        return room != null && room.users.contains(req.user.id) ? room : null;
    }

    /** A session by its id, or the one between the guru of that id and the asking user. */
    private Session session(Req req, String id) {
        Session session = sessions.get(id);
        if (session != null || !rest.users.containsKey(id) || id.equals(req.user.id)) {
            return session;
        }
        for (Session known : sessions.values()) {
            if (known.guru.equals(id) && known.asker.equals(req.user.id)) {
                return known;
            }
        }
        session = new Session("s" + nextId++, 5000 + nextId, id, req.user.id);
        sessions.put(session.id, session);
        return session;
    }

    private List<JSONObject> messages(Req req, String kind, String id) {
        if (kind.equals("rooms")) {
            Room room = room(req, id);
            return room == null ? null : room.messages;
        } else if (kind.equals("guru")) {
            Session session = session(req, id);
            return session == null ? null : session.messages;
        }
        return rest.users.containsKey(id) ? privateMessages.computeIfAbsent(pair(req.user.id, id), k -> new ArrayList<>()) : null;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static int indexOf(List<JSONObject> messages, String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).optString("_id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Newest first: the page right after "from", the page right before "to", else the latest page. */
    private static JSONArray page(List<JSONObject> messages, String from, String to, int limit) {
        int start = Math.max(0, messages.size() - limit), end = messages.size();
        int fromIndex = indexOf(messages, from), toIndex = indexOf(messages, to);
        if (fromIndex >= 0) {
            start = fromIndex + 1;
            end = Math.min(messages.size(), start + limit);
        } else if (toIndex >= 0) {
            end = toIndex;
            start = Math.max(0, end - limit);
        }
        JSONArray array = new JSONArray();
        for (int i = end - 1; i >= start; i--) {
            array.put(messages.get(i));
        }
        return array;
    }

    private void countUnread(String userId, String kind, String channel) {
        unread.merge(userId + "|" + kind + "|" + channel, 1, Integer::sum);
    }

    private Object send(Req req) throws Exception {
        String kind = req.arg(0), id = req.arg(1), from = req.user.id;
        List<JSONObject> messages = messages(req, kind, id);
        if (messages == null) {
            return null;
        }
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        JSONObject message = new JSONObject().put("_id", String.valueOf(nextId++)).put("hash", nextId)
                .put("sender", profile(from)).put("body", req.param("body"))
                .put("category", Integer.parseInt(req.param("category") == null ? "0" : req.param("category")))
                .put("created_at_ts", lastTime).put("custom", req.param("custom"))
                .put("img", req.param("img")).put("thumbImg", req.param("thumbImg"));
        messages.add(message);
        if (kind.equals("rooms")) {
            Room room = rooms.get(id);
            message.put("room", room.id);
            for (String userId : room.users) {
                if (!userId.equals(from)) {
                    countUnread(userId, kind, room.id);
                }
            }
            pushRoom(room, from, "ChatRoomMsg", new JSONObject().put("msgs", new JSONArray().put(message))
                    .put("room", new JSONObject().put("_id", room.id)));
        } else if (kind.equals("guru")) {
            Session session = session(req, id);
            message.put("session", session.id);
            String other = from.equals(session.guru) ? session.asker : session.guru;
            countUnread(other, "private", session.id);
            push(other, "GuruAskMsgReceived", new JSONObject().put("msg", message));
        } else {
            countUnread(id, "private", from);
            push(id, "PersonalMsg", new JSONObject().put("msgs", new JSONArray().put(message)).put("user", profile(from)));
        }
        return message;
    }

    private JSONObject userEvent(Room room, String userId) throws Exception {
        return new JSONObject().put("user", profile(userId)).put("room", json(room));
    }

    private void routes() {
        route("POST", "token", req -> {
            String key = "k" + nextId++ + Long.toHexString(System.nanoTime());
            keys.put(key, req.user.id);
            keyTimes.put(key, System.currentTimeMillis());
            return new JSONObject().put("key", key);
        });
        route("GET", "(private|rooms|guru)/([^/]+)/messages", req -> {
            List<JSONObject> messages = messages(req, req.arg(0), req.arg(1));
            String limit = req.param("limit");
            return messages == null ? null : page(messages, req.param("from"), req.param("to"),
                    limit == null || limit.isEmpty() ? 20 : Integer.parseInt(limit));
        });
        route("POST", "(private|rooms|guru)/([^/]+)/messages", this::send);
        route("POST", "(private|rooms)/([^/]+)/read", req -> {
            unread.remove(req.user.id + "|" + req.arg(0) + "|" + req.arg(1));
            return new JSONObject();
        });
        route("GET", "unread/(private|rooms)", req -> {
            JSONArray array = new JSONArray();
            String prefix = req.user.id + "|" + req.arg(0) + "|";
            for (Map.Entry<String, Integer> entry : unread.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    array.put(new JSONObject().put(req.arg(0).equals("rooms") ? "room" : "user_identity",
                            entry.getKey().substring(prefix.length())).put("unread", entry.getValue()));
                }
            }
            return array;
        });
        route("GET", "rooms", req -> rooms(req.user.id, false));
        route("GET", "invitations", req -> rooms(req.user.id, true));
        route("POST", "rooms", req -> {
            Room room = new Room("r" + nextId++, 1000 + nextId);
            room.title = req.param("title");
            room.icon = req.param("icon");
            room.users.add(req.user.id);
            room.admins.add(req.user.id);
            rooms.put(room.id, room);
            return json(room);
        });
        route("GET", "rooms/([^/]+)", req -> {
            Room room = room(req, req.arg(0));
            return room == null ? null : json(room);
        });
        route("PATCH", "rooms/([^/]+)", req -> {
            Room room = room(req, req.arg(0));
            if (room == null) {
                return null;
            }
            room.title = req.json.optString("title", room.title);
            room.icon = req.json.optString("icon", room.icon);
            pushRoom(room, null, "ChatRoomEdited", new JSONObject().put("room", json(room)));
            return json(room);
        });
        route("POST", "rooms/([^/]+)/(leave|disband)", req -> {
            Room room = room(req, req.arg(0));
            if (room == null) {
                return null;
            }
            if (req.arg(1).equals("disband")) {
                rooms.remove(room.id);
                pushRoom(room, req.user.id, "ChatRoomClosed", new JSONObject().put("room", json(room)));
            } else {
                room.users.remove(req.user.id);
                room.admins.remove(req.user.id);
                pushRoom(room, null, "ChatRoomEdited", new JSONObject().put("room", json(room)));
            }
            return new JSONObject();
        });
        route("POST", "rooms/([^/]+)/invitations", req -> {
            Room room = room(req, req.arg(0));
            if (room == null) {
                return null;
            }
            List<String> invited = new ArrayList<>();
            for (String userId : req.params.getOrDefault("users", new ArrayList<>())) {
                if (rest.users.containsKey(userId) && !room.users.contains(userId) && !room.invitations.contains(userId)) {
                    room.invitations.add(userId);
                    invited.add(userId);
                }
            }
            for (String userId : invited) {
                push(userId, "UsersInvited", new JSONObject().put("room", json(room)).put("users", profiles(invited)));
            }
            return json(room);
        });
        route("POST", "rooms/([^/]+)/(kick|empower|revoke)", req -> {
            Room room = room(req, req.arg(0));
            String userId = req.param("user");
            if (room == null || !room.users.contains(userId)) {
                return null;
            }
            if (req.arg(1).equals("kick")) {
                room.users.remove(userId);
                room.admins.remove(userId);
                push(userId, "UserKicked", userEvent(room, userId));
                pushRoom(room, req.user.id, "UserKicked", userEvent(room, userId));
            } else if (req.arg(1).equals("empower")) {
                if (!room.admins.contains(userId)) {
                    room.admins.add(userId);
                }
                push(userId, "UserEmpowered", userEvent(room, userId));
            } else {
                room.admins.remove(userId);
                push(userId, "UserRevoked", userEvent(room, userId));
            }
            return json(room);
        });
        route("POST", "invitations/([^/]+)/(accept|refuse)", req -> {
            Room room = rooms.get(req.arg(0));
            if (room == null || !room.invitations.remove(req.user.id)) {
                return null;
            }
            if (req.arg(1).equals("accept")) {
                room.users.add(req.user.id);
                pushRoom(room, req.user.id, "ChatRoomEdited", new JSONObject().put("room", json(room)));
            }
            return json(room);
        });
        route("GET", "guru/([^/]+)/session", req -> {
            Session session = session(req, req.arg(0));
            return session == null ? null : json(session);
        });
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Object[] {method, Pattern.compile("/api/" + path), handler});
    }

    private void serve(ChannelHandlerContext ctx, FullHttpRequest request) {
        int status = 404;
        String body = "{}";
        try {
            QueryStringDecoder query = new QueryStringDecoder(request.uri());
            Req req = new Req();
            req.method = request.method().name();
            req.params.putAll(query.parameters());
            String content = request.content().toString(StandardCharsets.UTF_8);
            String type = request.headers().get("Content-Type", "");
            if (type.startsWith("application/json") && !content.isEmpty()) {
                req.json = new JSONObject(content);
            } else if (!content.isEmpty()) {
                new QueryStringDecoder("?" + content).parameters().forEach((k, v) -> req.params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            }
            String token = request.headers().get("Authorization", "").replaceFirst("^(?i)token ", "").trim();
            for (Object[] route : routes) {
                Matcher matcher = ((Pattern) route[1]).matcher(query.path());
                if (!route[0].equals(req.method) || !matcher.matches()) {
                    continue;
                } else if (down) {
                    status = 503;
                    break;
                }
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    req.args.add(matcher.group(i));
                }
                synchronized (rest) {
                    String userId = rest.accessTokens.get(token);
                    req.user = userId == null ? null : rest.users.get(userId);
                }
                if (req.user == null) {
                    status = 401;
                    break;
                }
                Object answer;
                synchronized (this) {
                    answer = ((Handler) route[2]).handle(req);
                }
                if (answer != null) {
                    status = 200;
                    body = answer.toString();
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(status),
                Unpooled.copiedBuffer(body, StandardCharsets.UTF_8));
        response.headers().set("Content-Type", "application/json; charset=utf-8");
        response.headers().set("Content-Length", response.content().readableBytes());
        ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
    }
}
