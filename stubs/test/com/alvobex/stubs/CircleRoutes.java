package com.alvobex.stubs;

import com.alvobex.stubs.RestServerStub.Req;
import com.alvobex.stubs.RestServerStub.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The REST stand-in's circles (part of RestServerStub): circles with members, admins, blocked
 * users, applications (waiting or ignored) and invitations (waiting or refused). Types: 1 public
 * (applying joins at once), 2 visible (an admin accepts the application), 3 private (neither
 * suggested nor found). Admins change the profile, type, admins, members, applications, blocks and
 * disband; the last admin stays. Posts are BuzzRoutes posts tagged with the circle: the newest
 * ten, and those with photos, newest first, older than "before".
 */
public class CircleRoutes {
    public static final class Circle {
        public final long id;
        public String name, type, desc = "", icon = "", cover = "";
        public long updatedAt = System.currentTimeMillis() / 1000;
        public final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>(),
                blocked = new LinkedHashSet<>(), applied = new LinkedHashSet<>(), ignored = new LinkedHashSet<>(),
                invited = new LinkedHashSet<>(), refused = new LinkedHashSet<>();

        Circle(long id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }

        void join(String userId) {
            for (Set<String> set : new Set[] {applied, ignored, invited, refused}) {
                set.remove(userId);
            }
            members.add(userId);
            updatedAt = System.currentTimeMillis() / 1000;
        }
    }

    /** What an address does to a circle for the user asking and the user named (or null): a status code. */
    interface Action {
        int run(Circle circle, String me, String other, Req req) throws Exception;
    }

    private static final int MEMBER = 1, ADMIN = 2;
    public final Map<Long, Circle> circles = new TreeMap<>();
    private final RestServerStub server;

    public CircleRoutes(final RestServerStub server) {
        this.server = server;
        server.circles = this;
        server.route("POST", "circles", req -> {
            String name = req.param("name", "").trim();
            if (name.isEmpty() || named(name) != null) {
                return RestServerStub.refuse(name.isEmpty() ? 101 : 3716);
            }
            return RestServerStub.ok(json(create(req.user, name, req.param("type", "1")), req.user));
        });
        server.route("GET", "circles/(mine|invited|rejected|reviewed|search/[^/?]*)", req -> {
            String which = req.arg(0), me = req.user.id, key = which.replaceFirst("^search/", "").toLowerCase();
            JSONArray list = new JSONArray();
            for (Circle c : circles.values()) {
                boolean open = !c.type.equals("3") && !c.blocked.contains(me);
                if (which.equals("mine") ? c.members.contains(me) : which.equals("invited") ? c.invited.contains(me)
                        : which.equals("rejected") ? c.refused.contains(me) : which.equals("reviewed")
                        ? open && !c.members.contains(me) && !c.invited.contains(me)
                        : (open || c.members.contains(me)) && c.name.toLowerCase().contains(key)) {
                    list.put(json(c, req.user));
                }
            }
            return which.equals("reviewed") ? RestServerStub.ok(list) : RestServerStub.okList(list);
        });
        act("GET", "", 0, (c, me, o, req) -> c.type.equals("3") && !c.members.contains(me) ? 3702 : 0);
        act("POST", "/apply", 0, (c, me, o, req) -> {
            if (c.members.contains(me) || c.blocked.contains(me)) {
                return c.blocked.contains(me) ? 3712 : 3705;
            }
            if (c.invited.contains(me) || c.type.equals("1")) {
                c.join(me);
                return 2100;
            }
            if (c.type.equals("3") || c.applied.contains(me) || c.ignored.contains(me)) {
                return c.type.equals("3") ? 3701 : 3706;
            }
            c.refused.remove(me);
            c.applied.add(me);
            return 2101;
        });
        act("POST", "/accept", 0, (c, me, o, req) -> c.invited.contains(me) || c.refused.contains(me) ? join(c, me, 2100) : 3715);
        act("PUT", "/refuse", 0, (c, me, o, req) -> c.invited.remove(me) && c.refused.add(me) ? 200 : 3715);
        act("DELETE", "", ADMIN, (c, me, o, req) -> {
            circles.remove(c.id);
            server.buzz.posts.values().removeIf(post -> post.circleId == c.id);
            return 200;
        });
        act("PUT", "/type/([123])", ADMIN, (c, me, o, req) -> {
            c.type = o;
            return 200;
        });
        act("POST", "/profile", ADMIN, (c, me, o, req) -> {
            String name = req.param("name", "").trim();
            Circle same = named(name);
            if (same != null && same != c) {
                return 3716;
            }
            c.name = name.isEmpty() ? c.name : name;
            c.desc = req.param("desc", "").isEmpty() ? c.desc : req.param("desc");
            for (String image : new String[] {"icon", "cover"}) {
                if (req.files.containsKey(image)) {
                    String path = server.storeImage(req.files.get(image));
                    c.icon = image.equals("icon") ? path : c.icon;
                    c.cover = image.equals("cover") ? path : c.cover;
                }
            }
            return 0;
        });
        act("POST", "/admins/([^/?]+)", ADMIN, (c, me, o, req) ->
                !c.members.contains(o) ? 3707 : c.admins.add(o) ? 200 : 3708);
        act("DELETE", "/admins/([^/?]+)", ADMIN, (c, me, o, req) ->
                !c.admins.contains(o) ? 3707 : c.admins.size() == 1 ? 3710 : c.admins.remove(o) ? 200 : 0);
        act("DELETE", "/members/([^/?]+)", ADMIN, (c, me, o, req) -> !c.members.contains(o) ? 3707 : remove(c, o, false));
        act("POST", "/blocks/([^/?]+)", ADMIN, (c, me, o, req) -> c.blocked.contains(o) ? 3712 : remove(c, o, true));
        act("DELETE", "/blocks/([^/?]+)", ADMIN, (c, me, o, req) -> c.blocked.remove(o) ? 200 : 3713);
        act("POST", "/applications/([^/?]+)", ADMIN, (c, me, o, req) ->
                c.applied.contains(o) || c.ignored.contains(o) ? join(c, o, 2104) : 3715);
        act("PUT", "/applications/([^/?]+)", ADMIN, (c, me, o, req) -> c.applied.remove(o) && c.ignored.add(o) ? 200 : 3715);
        act("POST", "/invitations/([^/?]+)", MEMBER, (c, me, o, req) -> {
            User user = server.users.get(o);
            if (user == null || c.members.contains(o) || c.blocked.contains(o) || c.invited.contains(o)) {
                return user == null ? 100 : c.members.contains(o) ? 3711 : c.blocked.contains(o) ? 3712 : 3714;
            }
            if (user.profile.optBoolean("auto_accept_circle_invitation")) {
                return join(c, o, 2102);
            }
            c.refused.remove(o);
            c.invited.add(o);
            return 2103;
        });
        for (final String list : new String[] {"members", "applications", "ignored", "blocks"}) {
            server.route("GET", "circles/([0-9]+)/" + list, req -> {
                Circle c = circles.get(Long.valueOf(req.arg(0)));
                int code = check(c, req.user.id, list.equals("members") ? (c != null && c.type.equals("3") ? MEMBER : 0) : ADMIN);
                if (code != 0) {
                    return RestServerStub.refuse(code);
                }
                JSONArray users = new JSONArray();
                for (String id : list.equals("members") ? c.members : list.equals("applications") ? c.applied
                        : list.equals("ignored") ? c.ignored : c.blocked) {
                    users.put(new JSONObject(server.users.get(id).profile.toString()).put("is_admin", c.admins.contains(id)));
                }
                return RestServerStub.okList(users);
            });
        }
        server.route("POST", "circles/([0-9]+)/posts", req -> {
            Circle c = circles.get(Long.valueOf(req.arg(0)));
            int code = check(c, req.user.id, MEMBER);
            JSONArray photos = new JSONArray();
            for (int i = 0; code == 0 && req.param("photos[" + i + "]") != null; i++) {
                photos.put(server.buzz.photos.get(Long.valueOf(req.param("photos[" + i + "]"))));
            }
            if (code != 0 || req.param("content", "").trim().isEmpty() && photos.length() == 0) {
                return RestServerStub.refuse(code != 0 ? code : 101);
            }
            return RestServerStub.ok(BuzzRoutes.json(post(c, req.user, req.param("content", ""), photos), req.user));
        });
        server.route("GET", "circles/([0-9]+)/(posts|photos|photos/count)", req -> {
            Circle c = circles.get(Long.valueOf(req.arg(0)));
            int code = check(c, req.user.id, c != null && c.type.equals("3") ? MEMBER : 0);
            if (code != 0) {
                return RestServerStub.refuse(code);
            }
            boolean photos = !req.arg(1).equals("posts");
            long before = Long.parseLong(req.param("before", "0"));
            int count = Integer.parseInt(req.param("count", "10"));
            JSONArray data = new JSONArray();
            for (BuzzRoutes.Post post : server.buzz.posts.descendingMap().values()) {
                if (post.circleId == c.id && data.length() < count && (!photos || post.photos.length() > 0
                        && (before == 0 || post.id < before))) {
                    data.put(BuzzRoutes.json(post, req.user));
                }
            }
            return RestServerStub.ok(data);
        });
    }

    /** Registers an address below circles/{id}: the action's code 200 or above is the reply, 0 the circle itself. */
    private void act(String method, String path, final int role, final Action action) {
        server.route(method, "circles/([0-9]+)" + path, req -> {
            Circle c = circles.get(Long.valueOf(req.arg(0)));
            int code = check(c, req.user.id, role);
            if (code == 0) {
                code = action.run(c, req.user.id, req.args.size() > 1 ? req.arg(1) : null, req);
            }
            return code == 200 ? RestServerStub.ok() : code == 0 ? RestServerStub.ok(json(c, req.user)) : RestServerStub.refuse(code);
        });
    }

    private static int check(Circle c, String me, int role) {
        return c == null ? 3701 : role == ADMIN && !c.admins.contains(me) ? 3703
                : role == MEMBER && !c.members.contains(me) ? 3702 : 0;
    }

    private static int join(Circle c, String userId, int code) {
        c.join(userId);
        return code;
    }

    /** Takes the user out of the circle (kept if the last admin), and blocks them if asked. */
    private static int remove(Circle c, String userId, boolean block) {
        if (c.admins.contains(userId) && c.admins.size() == 1) {
            return 3710;
        }
        for (Set<String> set : new Set[] {c.members, c.admins, c.applied, c.ignored, c.invited, c.refused}) {
            set.remove(userId);
        }
        if (block) {
            c.blocked.add(userId);
        }
        return 200;
    }

    private Circle named(String name) {
        for (Circle c : circles.values()) {
            if (c.name.equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    /** A new circle, its creator its first member and admin. */
    public synchronized Circle create(User creator, String name, String type) {
        Circle c = new Circle(Long.parseLong(server.newId()), name, type);
        c.members.add(creator.id);
        c.admins.add(creator.id);
        circles.put(c.id, c);
        return c;
    }

    /** A post to the circle by a member, as POST circles/{id}/posts stores it. */
    public synchronized BuzzRoutes.Post post(Circle c, User author, String content, JSONArray photos) throws Exception {
        BuzzRoutes.Post post = server.buzz.post(author, content);
        post.circleId = c.id;
        for (int i = 0; i < photos.length(); i++) {
            post.photos.put(photos.get(i));
        }
        c.updatedAt = System.currentTimeMillis() / 1000;
        return post;
    }

    public static JSONObject json(Circle c, User viewer) throws Exception {
        return new JSONObject().put("id", c.id).put("name", c.name).put("type", c.type).put("desc", c.desc)
                .put("icon", c.icon).put("cover", c.cover).put("is_admin", c.admins.contains(viewer.id))
                .put("member_num", c.members.size()).put("unread_num", 0).put("updated_at", c.updatedAt);
    }
}
