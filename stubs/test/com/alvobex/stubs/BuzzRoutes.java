package com.alvobex.stubs;

import com.alvobex.stubs.RestServerStub.Req;
import com.alvobex.stubs.RestServerStub.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The REST stand-in's buzz (part of RestServerStub): wall posts with uploaded photos; the home
 * timeline (own and friends' posts) and a user's posts, newest first, paged by since_id, max_id
 * and count; one post; deletes; replies, oldest first, five a page (ReplyAdapter offers "earlier
 * replies" past five). Votes: one buzz and one bull-or-bear vote a user on a post, one buzz on a
 * reply; a repeat is refused, as the app counts each accepted vote up. Friends: FriendRoutes.
 */
public class BuzzRoutes {
    public static final class Post {
        public final long id;
        public final User author;
        public String content = "", title = "", link, mediaName;
        public int contentType = 1;
        public boolean friendOnly;
        /** the circle a circle post belongs to (CircleRoutes), 0 for a wall post */
        public long circleId;
        public final long createdAt = System.currentTimeMillis() / 1000;
        public final JSONArray photos = new JSONArray();
        public final Set<String> buzz = new HashSet<>(), bull = new HashSet<>(), bear = new HashSet<>();
        public final List<Reply> replies = new ArrayList<>();

        Post(long id, User author) {
            this.id = id;
            this.author = author;
        }
    }

    public static final class Reply {
        public final long id;
        public final Post post;
        public final User author;
        public final String content;
        public final long createdAt = System.currentTimeMillis() / 1000;
        public final Set<String> buzz = new HashSet<>();

        Reply(long id, Post post, User author, String content) {
            this.id = id;
            this.post = post;
            this.author = author;
            this.content = content;
        }
    }

    private static final int REPLY_PAGE = 5;
    private final RestServerStub server;
    public final TreeMap<Long, Post> posts = new TreeMap<>();
    public final Map<Long, Reply> replies = new HashMap<>();
    /** uploaded photos by id: {id, photo, tmb} */
    public final Map<Long, JSONObject> photos = new HashMap<>();

    public BuzzRoutes(final RestServerStub server) {
        this.server = server;
        server.buzz = this;
        server.route("POST", "photos", req -> {
            byte[] bytes = req.files.get("photo");
            if (bytes == null) {
                return RestServerStub.refuse(101);
            }
            String path = server.storeImage(bytes);
            long id = Long.parseLong(server.newId());
            JSONObject photo = new JSONObject().put("id", id).put("photo", path)
                    .put("tmb", path.split("\\.")[0] + "-small.png");
            photos.put(id, photo);
            return RestServerStub.ok(photo);
        });
        server.route("POST", "timeline", req -> {
            List<JSONObject> attached = new ArrayList<>();
            for (int i = 0; req.param("photos[" + i + "]") != null; i++) {
                JSONObject photo = photos.get(Long.parseLong(req.param("photos[" + i + "]")));
                if (photo == null) {
                    return RestServerStub.refuse(101);
                }
                attached.add(photo);
            }
            if (req.param("content", "").trim().isEmpty() && attached.isEmpty()) {
                return RestServerStub.refuse(101);
            }
            Post post = post(req.user, req.param("content", ""));
            post.friendOnly = "true".equals(req.param("friend_only"));
            for (JSONObject photo : attached) {
                post.photos.put(photo);
            }
            return RestServerStub.ok(json(post, req.user));
        });
        server.route("GET", "timeline", req -> page(req, null));
        server.route("GET", "users/([^/?]+)/messages", req -> page(req, req.arg(0)));
        server.route("GET", "messages/([0-9]+)", req -> {
            Post post = visible(req);
            return post == null ? RestServerStub.refuse(1) : RestServerStub.ok(json(post, req.user));
        });
        server.route("DELETE", "messages/([0-9]+)", req -> {
            Post post = posts.get(Long.valueOf(req.arg(0)));
            if (post == null || post.author != req.user) {
                return RestServerStub.refuse(1);
            }
            posts.remove(post.id);
            for (Reply reply : post.replies) {
                replies.remove(reply.id);
            }
            post.author.profile.put("post_num", post.author.profile.optInt("post_num") - 1);
            return RestServerStub.ok();
        });
        for (final String vote : new String[] {"buzz", "bull", "bear"}) {
            server.route("PUT", "messages/([0-9]+)/" + vote, req -> {
                Post post = visible(req);
                String me = req.user.id;
                boolean voted = vote.equals("buzz") ? post != null && post.buzz.contains(me)
                        : post != null && (post.bull.contains(me) || post.bear.contains(me));
                if (post == null || voted) {
                    return RestServerStub.refuse(1);
                }
                (vote.equals("buzz") ? post.buzz : vote.equals("bull") ? post.bull : post.bear).add(me);
                return RestServerStub.ok(json(post, req.user));
            });
        }
        server.route("POST", "messages/([0-9]+)/replies", req -> {
            Post post = visible(req);
            if (post == null || req.param("content", "").trim().isEmpty()) {
                return RestServerStub.refuse(post == null ? 1 : 101);
            }
            return RestServerStub.ok(json(reply(post, req.user, req.param("content")), req.user));
        });
        server.route("GET", "messages/([0-9]+)/replies", req -> {
            Post post = visible(req);
            if (post == null) {
                return RestServerStub.refuse(1);
            }
            long max = Long.parseLong(req.param("max_id", String.valueOf(Long.MAX_VALUE)));
            List<Reply> older = new ArrayList<>();
            for (Reply reply : post.replies) {
                if (reply.id < max) {
                    older.add(reply);
                }
            }
            JSONArray data = new JSONArray();
            for (Reply reply : older.subList(Math.max(0, older.size() - REPLY_PAGE), older.size())) {
                data.put(json(reply, req.user));
            }
            return RestServerStub.ok(data);
        });
        server.route("DELETE", "replies/([0-9]+)", req -> {
            Reply reply = replies.get(Long.valueOf(req.arg(0)));
            if (reply == null || (reply.author != req.user && reply.post.author != req.user)) {
                return RestServerStub.refuse(1);
            }
            replies.remove(reply.id);
            reply.post.replies.remove(reply);
            return RestServerStub.ok();
        });
        server.route("PUT", "replies/([0-9]+)/buzz", req -> {
            Reply reply = replies.get(Long.valueOf(req.arg(0)));
            if (reply == null || !reply.buzz.add(req.user.id)) {
                return RestServerStub.refuse(1);
            }
            return RestServerStub.ok(json(reply, req.user));
        });
    }

    /** A new wall post by the author, as POST timeline stores it. */
    public synchronized Post post(User author, String content) throws Exception {
        Post post = new Post(Long.parseLong(server.newId()), author);
        post.content = content;
        posts.put(post.id, post);
        author.profile.put("post_num", author.profile.optInt("post_num") + 1);
        return post;
    }

    /** A reply by the user to the post, as POST messages/{id}/replies stores it. */
    public synchronized Reply reply(Post post, User author, String content) {
        Reply reply = new Reply(Long.parseLong(server.newId()), post, author, content);
        post.replies.add(reply);
        replies.put(reply.id, reply);
        return reply;
    }

    private boolean canSee(Post post, User viewer) {
        boolean friend = post.author == viewer || server.friends.areFriends(post.author.id, viewer.id);
        return friend || !post.friendOnly;
    }

    private Post visible(Req req) {
        Post post = posts.get(Long.valueOf(req.arg(0)));
        return post != null && canSee(post, req.user) ? post : null;
    }

    /** Newest first: the home timeline (authorId null) or one user's posts. */
    private JSONObject page(Req req, String authorId) throws Exception {
        long since = Long.parseLong(req.param("since_id", "-1"));
        long max = Long.parseLong(req.param("max_id", String.valueOf(Long.MAX_VALUE)));
        int count = Integer.parseInt(req.param("count", "10"));
        JSONArray data = new JSONArray();
        for (Post post : posts.descendingMap().values()) {
            boolean mine = authorId == null ? post.author == req.user
                    || server.friends.areFriends(post.author.id, req.user.id) : post.author.id.equals(authorId);
            if (data.length() < count && post.id > since && post.id < max && mine && post.circleId == 0 && canSee(post, req.user)) {
                data.put(json(post, req.user));
            }
        }
        return RestServerStub.ok(data);
    }

    private static JSONObject author(JSONObject into, User author) throws Exception {
        JSONObject p = author.profile;
        return into.put("author_identity", author.id).put("author_avatar", p.optString("avatar"))
                .put("author_first_name", p.optString("first_name")).put("author_m_name", p.optString("m_name"))
                .put("author_last_name", p.optString("last_name"));
    }

    static JSONObject json(Post post, User viewer) throws Exception {
        JSONObject json = author(new JSONObject(), post.author).put("message_id", post.id)
                .put("title", post.title).put("content", post.content).put("share_num", 0)
                .put("target_type", "Wall").put("content_type", post.contentType)
                .put("created_at", post.createdAt).put("buzz", post.buzz.size())
                .put("bull", post.bull.size()).put("bear", post.bear.size())
                .put("is_buzzed", post.buzz.contains(viewer.id))
                .put("is_bull_beared", post.bull.contains(viewer.id) || post.bear.contains(viewer.id))
                .put("replies_count", post.replies.size());
        if (post.photos.length() > 0) {
            json.put("photos", post.photos);
        }
        return json.putOpt("media_name", post.mediaName).putOpt("link", post.link).putOpt("media_link", post.link);
    }

    private static JSONObject json(Reply reply, User viewer) throws Exception {
        return author(new JSONObject(), reply.author).put("reply_id", reply.id).put("message_id", reply.post.id)
                .put("content", reply.content).put("created_at", reply.createdAt)
                .put("buzz", reply.buzz.size()).put("is_buzzed", reply.buzz.contains(viewer.id));
    }
}
