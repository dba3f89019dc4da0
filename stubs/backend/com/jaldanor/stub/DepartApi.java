// Part of the backend stand-in (see Backend): the departments of the signed-in user's company and
// their members. A member may belong to several departments: each binding is a "departuser" row.
package com.jaldanor.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class DepartApi {
    static void register(Backend backend) {
        // The departments of the caller's company, in the order they were added.
        backend.on("Userapi/getdepartlist", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject depart : backend.table("depart").values()) {
                if (depart.getString("company_id").equals(user.getString("companyid"))) {
                    rows.add(depart);
                }
            }
            return Backend.list(rows);
        });
        // The members bound to one department (departid) of the caller's company.
        backend.on("Userapi/getuserlistbydpid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            List<JSONObject> rows = new ArrayList<>();
            if (depart(backend, user, call.param("departid")) != null) {
                for (JSONObject binding : backend.table("departuser").values()) {
                    if (binding.getString("departid").equals(call.param("departid"))) {
                        JSONObject member = backend.table("user").get(binding.getString("userid"));
                        rows.add(new JSONObject().put("id", member.getString("id"))
                                .put("nick_name", member.getString("nickname")).put("mobile", member.getString("mobile")));
                    }
                }
            }
            return Backend.list(rows);
        });
    }

    // The department with that id, if it belongs to the user's company.
    static JSONObject depart(Backend backend, JSONObject user, String id) throws Exception {
        JSONObject depart = backend.table("depart").get(id);
        return depart != null && depart.getString("company_id").equals(user.getString("companyid")) ? depart : null;
    }
}
