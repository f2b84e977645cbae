package com.alvobex.stubs;

import com.alvobex.stubs.RestServerStub.User;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The REST stand-in's friends (part of RestServerStub): friendships, invitations and blocks.
 * An invitation makes friends at once (2000) when the invitee invited first or accepts
 * invitations automatically, otherwise it waits (2001); unfriending and blocking end a friendship.
 * Lists of friends, invitations, rejected and blocked users; suggestions and search by name or
 * e-mail; accept, reject (a rejected user's new invitations stay hidden), undo a rejection, unblock.
 */
public class FriendRoutes {
    /** user id to the ids of their friends, of those who invited them, of those they block */
    public final Map<String, Set<String>> friends = new HashMap<>(), invitedBy = new HashMap<>(), blocks = new HashMap<>();
    /** user id to the ids whose invitations they rejected */
    public final Map<String, Set<String>> rejected = new HashMap<>();

    public FriendRoutes(final RestServerStub server) {
        server.friends = this;
        server.route("POST", "friends/invite/([^/?]+)", req -> {
            User other = server.users.get(req.arg(0));
            String me = req.user.id;
            if (other == null) {
                return RestServerStub.refuse(100);
            }
            int code = other == req.user ? 1102 : areFriends(me, other.id) ? 1100
                    : set(blocks, other.id).contains(me) ? 1108 : 0;
            if (code != 0) {
                return RestServerStub.refuse(code);
            }
            if (set(invitedBy, me).remove(other.id) || other.profile.optBoolean("auto_accept_friend_invitation")) {
                befriend(me, other.id);
                return RestServerStub.refuse(2000);
            }
            if (!set(rejected, other.id).contains(me)) {
                set(invitedBy, other.id).add(me);
            }
            return RestServerStub.refuse(2001);
        });
        server.route("DELETE", "friends/([^/?]+)", req -> {
            if (!areFriends(req.user.id, req.arg(0))) {
                return RestServerStub.refuse(1105);
            }
            unfriend(req.user.id, req.arg(0));
            return RestServerStub.ok();
        });
        server.route("POST", "blocks/([^/?]+)", req -> {
            if (!server.users.containsKey(req.arg(0))) {
                return RestServerStub.refuse(100);
            }
            unfriend(req.user.id, req.arg(0));
            set(blocks, req.user.id).add(req.arg(0));
            return RestServerStub.ok();
        });
        server.route("GET", "friends", req -> RestServerStub.okList(profiles(server, set(friends, req.user.id))));
        server.route("GET", "friends/pending", req -> RestServerStub.okList(profiles(server, set(invitedBy, req.user.id))));
        server.route("GET", "friends/rejected", req -> RestServerStub.okList(profiles(server, set(rejected, req.user.id))));
        server.route("GET", "friends/blocked", req -> RestServerStub.okList(profiles(server, set(blocks, req.user.id))));
        server.route("GET", "friends/suggested", req -> RestServerStub.ok(find(server, req.user, null)));
        server.route("GET", "users/search/([^/?]*)", req -> RestServerStub.okList(find(server, req.user, req.arg(0).toLowerCase())));
        server.route("PUT", "friends/(accept|reject)/([^/?]+)", req -> {
            String me = req.user.id, other = req.arg(1);
            if (!set(invitedBy, me).remove(other)) {
                return RestServerStub.refuse(1104);
            }
            if (req.arg(0).equals("reject")) {
                set(rejected, me).add(other);
            } else {
                befriend(me, other);
            }
            return RestServerStub.ok();
        });
        server.route("PUT", "friends/unreject/([^/?]+)", req -> {
            if (!set(rejected, req.user.id).remove(req.arg(0))) {
                return RestServerStub.refuse(1106);
            }
            set(invitedBy, req.user.id).add(req.arg(0));
            return RestServerStub.refuse(2003);
        });
        server.route("DELETE", "blocks/([^/?]+)", req ->
                set(blocks, req.user.id).remove(req.arg(0)) ? RestServerStub.ok() : RestServerStub.refuse(3602));
    }

    private static JSONArray profiles(RestServerStub server, Set<String> ids) {
        JSONArray list = new JSONArray();
        for (String id : ids) {
            list.put(server.users.get(id).profile);
        }
        return list;
    }

    /** Others whose name or e-mail holds the key, or with no key up to 20 who are not friends yet; never those who block me. */
    private JSONArray find(RestServerStub server, User me, String key) {
        Set<String> ids = new java.util.TreeSet<>();
        for (User user : server.users.values()) {
            String name = user.profile.optString("first_name") + " " + user.profile.optString("m_name") + " "
                    + user.profile.optString("last_name") + " " + user.email;
            if (user != me && !set(blocks, user.id).contains(me.id) && (key == null
                    ? !areFriends(me.id, user.id) && !set(blocks, me.id).contains(user.id) && ids.size() < 20
                    : name.toLowerCase().contains(key))) {
                ids.add(user.id);
            }
        }
        return profiles(server, ids);
    }

    /** Makes the two users friends of each other. */
    public void befriend(String a, String b) {
        set(friends, a).add(b);
        set(friends, b).add(a);
    }

    public boolean areFriends(String a, String b) {
        return set(friends, a).contains(b);
    }

    private void unfriend(String a, String b) {
        for (Map<String, Set<String>> map : new Map[] {friends, invitedBy}) {
            set(map, a).remove(b);
            set(map, b).remove(a);
        }
    }

    private static Set<String> set(Map<String, Set<String>> map, String id) {
        return map.computeIfAbsent(id, k -> new HashSet<>());
    }
}
