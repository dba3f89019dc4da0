// Part of the backend stand-in (see Backend): the signed-in user's profile and feedback.
package com.jaldanor.stub;

import org.json.JSONObject;

class ProfileApi {
    static void register(Backend backend) {
        backend.on("Userapi/getuinfo", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            return Backend.ret("000000").put("nickname", user.getString("nickname"))
                    .put("uhead", user.optString("uhead")).put("utoken", user.getString("utoken"));
        });
        // Changes what is sent: nickname, password, or an avatar uploaded as "headimg".
        backend.on("Userapi/updateuinfo", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            if (!call.param("nickname").isEmpty()) {
                user.put("nickname", call.param("nickname"));
            }
            if (!call.param("password").isEmpty()) {
                user.put("password", call.param("password"));
            }
            if (call.uploads.containsKey("headimg")) {
                user.put("uhead", backend.saveFile("uhead", call.uploads.get("headimg")));
            }
            return Backend.ret("000000");
        });
        backend.on("Userapi/feedback", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            backend.insert("feedback", new JSONObject().put("uid", user.getString("id")).put("fdv", call.param("fdv")));
            return Backend.ret("000000");
        });
    }
}
