// Part of the backend stand-in (see Backend): the departments of the signed-in user's company and
// their members. A member may belong to several departments: each binding is a "departuser" row.
package com.jaldanor.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DepartApi {
    static void register(Backend backend) {
        // The departments of the caller's company, in the order they were added.
        backend.on("Userapi/getdepartlist", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            return Backend.list(backend.where("depart", "company_id", user.getString("companyid")));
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
        // Adds a department to the caller's company (no did) or renames one (did). The company is
        // the caller's, whatever company_id is sent.
        backend.on("Userapi/editdepart", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject depart = depart(backend, user, call.param("did"));
            if (depart == null && call.params.containsKey("did")) {
                return Backend.ret("000002");
            }
            boolean add = depart == null;
            if (add) {
                depart = new JSONObject().put("company_id", user.getString("companyid"));
            }
            depart.put("depart_name", call.param("depart_name")).put("depart_desc", call.param("depart_desc"));
            if (add) {
                backend.insert("depart", depart);
            }
            return Backend.ret("000000");
        });
        // Binds a member (userid) of the caller's company to a department (departid): 000002 when
        // already bound, 000003 when either is unknown. A nickname, when sent, renames the member.
        backend.on("Userapi/editdepartbyuid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject member = backend.table("user").get(call.param("userid"));
            if (member == null || !member.getString("companyid").equals(user.getString("companyid"))) {
                return Backend.ret("000003");
            }
            if (!call.param("nickname").isEmpty()) {
                member.put("nickname", call.param("nickname"));
            }
            if (depart(backend, user, call.param("departid")) == null) {
                return Backend.ret("000003");
            }
            for (JSONObject binding : backend.table("departuser").values()) {
                if (binding.getString("departid").equals(call.param("departid"))
                        && binding.getString("userid").equals(call.param("userid"))) {
                    return Backend.ret("000002");
                }
            }
            backend.insert("departuser", new JSONObject().put("departid", call.param("departid"))
                    .put("userid", call.param("userid")));
            return Backend.ret("000000");
        });
        // The caller's company: the name registration gave it, the other details as the stand-in
        // holds them (null when unknown), isdel "0" while it is in use.
        backend.on("Userapi/getcompanyinfo", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject company = backend.table("company").get(user.getString("companyid"));
            JSONObject row = new JSONObject().put("id", company.getString("id"))
                    .put("company_name", company.optString("name")).put("isdel", company.optString("isdel", "0"));
            for (String field : new String[] {"company_cert", "company_addr", "company_cman", "company_phone"}) {
                row.put(field, company.has(field) ? company.get(field) : JSONObject.NULL);
            }
            return Backend.list(Collections.singletonList(row));
        });
    }

    // The department with that id, if it belongs to the user's company.
    static JSONObject depart(Backend backend, JSONObject user, String id) throws Exception {
        JSONObject depart = backend.table("depart").get(id);
        return depart != null && depart.getString("company_id").equals(user.getString("companyid")) ? depart : null;
    }
}
