// Part of the backend stand-in (see Backend): users, sign-in and invitations.
package com.jaldanor.stub;

import org.json.JSONObject;

import java.util.List;
import java.util.Random;

class UserApi {
    private static final Random random = new Random();

    static void register(Backend backend) {
        // A code for registration or a password reset, "texted" to the stand-in's log.
        backend.on("Userapi/getmobilecode", call -> {
            String code = String.format("%06d", random.nextInt(1000000));
            backend.table("smscode").put(call.param("mobile"), new JSONObject().put("code", code));
            backend.log("SMS to " + call.param("mobile") + ": code " + code);
            return Backend.ret("000000");
        });
        // Registers a publisher, who starts a company of their own.
        backend.on("Userapi/mobilereg", call -> {
            if (!codeMatches(backend, call) || findByMobile(backend, call.param("mobile")) != null) {
                return Backend.ret("000001");
            }
            String companyid = backend.insert("company", new JSONObject().put("name", ""));
            String uid = backend.insert("user", new JSONObject().put("mobile", call.param("mobile"))
                    .put("password", call.param("password")).put("nickname", call.param("mobile"))
                    .put("user_role", "1").put("companyid", companyid));
            return Backend.ret("000000").put("uid", uid);
        });
        backend.on("Userapi/mobilelogin", call -> {
            JSONObject user = findByMobile(backend, call.param("mobile"));
            if (user == null) {
                return Backend.ret("000002").put("user_role", "");
            }
            // An invited member has no password until they set one (a reset by texted code).
            if (user.getString("password").isEmpty() || !user.getString("password").equals(call.param("password"))) {
                return Backend.ret("000003").put("user_role", "");
            }
            return signIn(user);
        });
        // A password reset with the code texted by getmobilecode.
        backend.on("Userapi/mobileforget", call -> {
            JSONObject user = findByMobile(backend, call.param("mobile"));
            if (user == null || !codeMatches(backend, call)) {
                return Backend.ret("000001");
            }
            user.put("password", call.param("newpass"));
            return Backend.ret("000000");
        });
        // A publisher invites a member by nickname and mobile; the invite code is "texted".
        backend.on("Userapi/requestuser", call -> {
            JSONObject inviter = call.user();
            if (inviter == null) {
                return Backend.ret("000001");
            }
            if (!call.param("mobile").matches("1\\d{10}")) {
                return Backend.ret("000017");
            }
            JSONObject user = findByMobile(backend, call.param("mobile"));
            if (user == null) {
                user = new JSONObject().put("mobile", call.param("mobile")).put("password", "")
                        .put("nickname", call.param("nickname")).put("user_role", "2")
                        .put("companyid", inviter.getString("companyid"));
                backend.insert("user", user);
            }
            String code = String.format("%06d", random.nextInt(1000000));
            user.put("reqcode", code).put("reqcode_used", false);
            backend.log("SMS to " + call.param("mobile") + ": invite code " + code);
            return Backend.ret("000000").put("resid", user.getString("id"));
        });
        // An invite code signs its user in once.
        backend.on("Userapi/reqcodelogin", call -> {
            for (JSONObject user : backend.table("user").values()) {
                if (call.param("reqcode").equals(user.optString("reqcode", null))) {
                    if (user.getBoolean("reqcode_used")) {
                        return Backend.ret("000004");
                    }
                    user.put("reqcode_used", true);
                    return signIn(user);
                }
            }
            return Backend.ret("000001");
        });
    }

    static JSONObject findByMobile(Backend backend, String mobile) {
        List<JSONObject> users = backend.where("user", "mobile", mobile);
        return users.isEmpty() ? null : users.get(0);
    }

    static boolean codeMatches(Backend backend, Backend.Call call) throws Exception {
        // A code serves once; a wrong one leaves it for another try.
        JSONObject sent = backend.table("smscode").get(call.param("mobile"));
        return sent != null && sent.getString("code").equals(call.param("code"))
                && backend.table("smscode").remove(call.param("mobile")) != null;
    }

    // Issues a new token; the app signs later requests with it.
    private static JSONObject signIn(JSONObject user) throws Exception {
        user.put("utoken", Integer.toHexString(0x100000 + random.nextInt(0xEFFFFF)));
        return Backend.ret("000000").put("uid", user.getString("id")).put("utoken", user.getString("utoken"))
                .put("user_role", user.getString("user_role")).put("nickname", user.getString("nickname"))
                .put("companyid", user.getString("companyid"));
    }
}
