package com.alvobex.stubs;

import com.alvobex.stubs.RestServerStub.User;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The REST stand-in's accounts (part of RestServerStub): registration and the e-mail check, the
 * token address (password and refresh grants), reset codes and new passwords, profiles with
 * avatars, and the devices registered for push.
 */
public class AccountRoutes {
    /** reset codes handed out (as if e-mailed) to the e-mail they reset */
    public final Map<String, String> resetCodes = new HashMap<>();
    /** push tokens by device id */
    public final Map<String, String> devices = new HashMap<>();
    private final Random random = new Random();
    private static final String[] PROFILE_FIELDS = {"birthday", "gender", "introduce", "lang_id"};
    private static final String[] NAME_FIELDS = {"first_name", "m_name", "last_name"};

    public AccountRoutes(final RestServerStub server) {
        server.accounts = this;
        server.open("POST", "users", req -> {
            String email = req.param("email", "");
            if (server.findByEmail(email) != null) {
                return RestServerStub.error("email_taken", "This e-mail is already registered");
            }
            if (email.isEmpty() || req.param("password", "").isEmpty()) {
                return RestServerStub.error("invalid_request", "E-mail and password are needed");
            }
            server.createUser(email, req.param("password"));
            return RestServerStub.ok();
        });
        server.open("GET", "resources/([^?]*)", req ->
                server.findByEmail(req.arg(0)) == null ? RestServerStub.ok() : RestServerStub.refuse(1202));
        server.open("POST", "oauth/token", req -> {
            if ("refresh_token".equals(req.param("grant_type"))) {
                String userId = server.refreshTokens.remove(req.param("refresh_token", ""));
                if (userId == null) {
                    return RestServerStub.error("invalid_grant", "The session has ended");
                }
                return server.issueTokens(server.users.get(userId));
            }
            User user = server.findByEmail(req.param("email", ""));
            if (user == null || !user.password.equals(req.param("password"))) {
                return new JSONObject().put("statusCode", 1000).put("errorMessage", "Wrong e-mail or password");
            }
            return server.issueTokens(user);
        });
        server.open("POST", "password/reset_code", req -> {
            User user = server.findByEmail(req.param("email", ""));
            if (user == null) {
                return RestServerStub.refuse(1030);
            }
            String code = String.valueOf(100000 + random.nextInt(900000));
            resetCodes.put(code, user.email);
            return RestServerStub.ok();
        });
        server.open("PUT", "password", req -> {
            String email = resetCodes.remove(req.param("code", ""));
            if (email == null) {
                return RestServerStub.refuse(1032);
            }
            server.findByEmail(email).password = req.param("password");
            return RestServerStub.ok();
        });
        server.route("GET", "profile", req -> RestServerStub.ok(req.user.profile));
        server.route("POST", "profile", req -> {
            for (String field : PROFILE_FIELDS) {
                if (req.param(field) != null) {
                    req.user.profile.put(field, req.param(field));
                }
            }
            // The name comes as one unit (the words the app sends): parts not sent are emptied
            if (req.param("first_name") != null || req.param("last_name") != null) {
                for (String field : NAME_FIELDS) {
                    req.user.profile.put(field, req.param(field, ""));
                }
            }
            for (String flag : new String[] {"auto_accept_friend_invitation", "auto_accept_circle_invitation"}) {
                if (req.param(flag) != null) {
                    req.user.profile.put(flag, "1".equals(req.param(flag)) || "true".equals(req.param(flag)));
                }
            }
            if (req.files.containsKey("avatar")) {
                req.user.profile.put("avatar", server.storeImage(req.files.get("avatar")));
            }
            return RestServerStub.ok(req.user.profile);
        });
        server.route("GET", "users/([^/?]+)", req -> {
            User user = server.users.get(req.arg(0));
            return user == null ? RestServerStub.refuse(100) : RestServerStub.ok(user.profile);
        });
        server.route("POST", "devices", req -> {
            devices.put(req.param("hwid", ""), req.param("push_token", ""));
            return RestServerStub.ok(new JSONObject().put("hwid", req.param("hwid", ""))
                    .put("push_token", req.param("push_token", "")));
        });
        server.route("DELETE", "devices", req -> {
            devices.remove(req.param("hwid", ""));
            return RestServerStub.ok();
        });
    }
}
