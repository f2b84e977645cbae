package com.alvobex.stubs;

import com.alvobex.stubs.CircleRoutes.Circle;
import com.alvobex.stubs.RestServerStub.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The REST stand-in's invite codes (part of RestServerStub), a user's own or a circle's (its admins
 * manage them): creating makes "count" codes without a use limit; editing sets a code's most uses
 * and last day (yyyy-M-d, valid through that day); codes are enabled and disabled. Redeeming a
 * valid code makes the user a friend of its owner, or a member of its circle.
 */
public class CouponRoutes {
    public static final class Coupon {
        public final String code, owner;
        public final long circleId, createdAt;
        public int count, used;
        public long expire;
        public boolean disabled;
        public final Set<String> usedBy = new HashSet<>();

        public Coupon(String code, String owner, long circleId, long createdAt) {
            this.code = code;
            this.owner = owner;
            this.circleId = circleId;
            this.createdAt = createdAt;
        }
    }

    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final RestServerStub server;
    private final Random random = new Random();

    public CouponRoutes(final RestServerStub server) {
        this.server = server;
        server.coupons = this;
        for (final String prefix : new String[] {"coupons", "circles/([0-9]+)/coupons"}) {
            final boolean circle = prefix.startsWith("circles");
            server.route("GET", prefix, req -> {
                int code = check(req, circle);
                JSONArray list = new JSONArray();
                for (Coupon c : coupons.values()) {
                    if (code == 0 && owned(c, req, circle)) {
                        list.put(json(c));
                    }
                }
                return code == 0 ? RestServerStub.okList(list) : RestServerStub.refuse(code);
            });
            server.route("POST", prefix, req -> {
                int code = check(req, circle);
                int count = Integer.parseInt(req.param("count", "1"));
                long expire = expiry(req.param("expire_date"));
                if (code != 0 || count < 1 || count > 100 || expire < 0) {
                    return RestServerStub.refuse(code != 0 ? code : 101);
                }
                Coupon coupon = null;
                for (int i = 0; i < count; i++) {
                    coupon = new Coupon(newCode(), req.user.id, circle ? Long.parseLong(req.arg(0)) : 0, coupons.size() + 1);
                    coupon.expire = expire;
                    coupons.put(coupon.code, coupon);
                }
                return RestServerStub.ok(json(coupon));
            });
            server.route("PUT", prefix + "/([^/?]+)(/enable|/disable|)", req -> {
                int code = check(req, circle);
                Coupon c = coupons.get(req.arg(circle ? 1 : 0));
                if (code != 0 || c == null || !owned(c, req, circle)) {
                    return RestServerStub.refuse(code != 0 ? code : 2300);
                }
                String what = req.arg(circle ? 2 : 1);
                if (!what.isEmpty()) {
                    c.disabled = what.equals("/disable");
                    return RestServerStub.refuse(c.disabled ? 2304 : 2305);
                }
                long expire = req.param("expire_date") == null ? c.expire : expiry(req.param("expire_date"));
                int count = Integer.parseInt(req.param("count", String.valueOf(c.count)));
                if (expire < 0 || count < 0) {
                    return RestServerStub.refuse(101);
                }
                c.expire = expire;
                c.count = count;
                return RestServerStub.ok(json(c));
            });
        }
        server.route("GET", "coupons/([^/?]+)/redeem", req -> {
            Coupon c = coupons.get(req.arg(0));
            String me = req.user.id;
            Circle circle = c == null ? null : server.circles.circles.get(c.circleId);
            int code = c == null || c.circleId != 0 && circle == null ? 2300 : c.disabled ? 2304
                    : c.expire != 0 && c.expire < System.currentTimeMillis() / 1000 ? 2301
                    : c.usedBy.contains(me) || c.count > 0 && c.used >= c.count ? 2302
                    : circle == null && c.owner.equals(me) ? 2303
                    : circle == null ? (server.friends.areFriends(me, c.owner) ? 1100
                    : server.friends.blocks.getOrDefault(c.owner, new HashSet<>()).contains(me) ? 2306 : 2000)
                    : circle.members.contains(me) ? 3705 : circle.blocked.contains(me) ? 2306 : 2100;
            if (code == 2000) {
                server.friends.befriend(me, c.owner);
            } else if (code == 2100) {
                circle.join(me);
            }
            if (code == 2000 || code == 2100) {
                c.used++;
                c.usedBy.add(me);
            }
            return RestServerStub.refuse(code);
        });
    }

    /** 0 when the user may manage these codes: their own, or a circle's they administer. */
    private int check(Req req, boolean circle) {
        Circle c = circle ? server.circles.circles.get(Long.valueOf(req.arg(0))) : null;
        return !circle ? 0 : c == null ? 3701 : c.admins.contains(req.user.id) ? 0 : 3703;
    }

    private static boolean owned(Coupon c, Req req, boolean circle) {
        return circle ? c.circleId == Long.parseLong(req.arg(0)) : c.circleId == 0 && c.owner.equals(req.user.id);
    }

    /** The end of the given day in seconds, 0 for none, -1 when unreadable. */
    private static long expiry(String date) {
        if (date == null || date.isEmpty() || date.equals("null")) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
            format.setLenient(false);
            return format.parse(date).getTime() / 1000 + 86399;
        } catch (Exception e) {
            return -1;
        }
    }

    private String newCode() {
        String code;
        do {
            code = Long.toString(0x100000000L + (random.nextLong() & 0xffffffffL), 36).toUpperCase();
        } while (coupons.containsKey(code));
        return code;
    }

    private static JSONObject json(Coupon c) throws Exception {
        return new JSONObject().put("code", c.code).put("disabled", c.disabled ? 1 : 0).put("count", c.count)
                .put("used_count", c.used).put("expire_date", c.expire == 0 ? (Object) "null" : c.expire)
                .put("created_at", c.createdAt);
    }
}
