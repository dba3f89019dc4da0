// Part of the backend stand-in (see Backend): execution records, their photos, and the danger
// points of projects.
// An enabled plan whose dates cover the day issues one execution of its line that day, to its
// person (an "exec" row: id, line_id, line_name, op_date, al_start_time, nick_name, isexeced); the
// execution holds one entry per point of the line (an "execpnt" row), filled in by a check-in
// (editexecrecord). Fixed-item photos ("staticphoto") and scene photos ("xjphoto") belong to an
// execution, the former also to a point and its fixed item.
package com.jaldanor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class RecordApi {
    static void register(Backend backend) {
        // The executions the caller may see: one row each; with lineid and optime, the entries of
        // that execution, points still to check in first; with pntid, the executions of that point.
        backend.on("Ctlapi/getexecrecordbyid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            issue(backend);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject exec : backend.table("exec").values()) {
                if (!visible(exec, user)) {
                    continue;
                }
                if (call.params.containsKey("lineid")) {
                    if (exec.getString("line_id").equals(call.param("lineid")) && exec.getString("op_date").equals(call.param("optime"))) {
                        rows.addAll(entries(backend, exec, null));
                    }
                } else if (call.params.containsKey("pntid")) {
                    rows.addAll(entries(backend, exec, call.param("pntid")));
                } else {
                    rows.add(new JSONObject(exec.toString()).put("isexeced", done(backend, exec) ? "1" : "0"));
                }
            }
            if (!call.params.containsKey("lineid") && !call.params.containsKey("pntid")) {
                return Backend.list(rows);
            }
            rows.sort((a, b) -> a.optString("isexeced").compareTo(b.optString("isexeced")));
            return Backend.list(rows);
        });
        // A check-in at a point (pntid) of an execution (recordid): its result and description.
        backend.on("Ctlapi/editexecrecord", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject exec = backend.table("exec").get(call.param("recordid"));
            JSONObject entry = exec == null || !visible(exec, user) ? null : entry(backend, exec, call.param("pntid"));
            if (entry == null) {
                return Backend.ret("000002");
            }
            entry.put("exec_ret", text(call.param("execret"))).put("exec_desc", text(call.param("execdesc")))
                    .put("isexeced", "1").put("exec_time", now());
            return Backend.ret("000000");
        });
        // The photos of a fixed item (stphotoid) of a point (pntid) in an execution (recordid).
        backend.on("Ctlapi/getstaticphotobyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject photo : backend.table("staticphoto").values()) {
                if (photo.getString("record_id").equals(call.param("recordid")) && photo.getString("pnt_id").equals(call.param("pntid"))
                        && photo.getString("st_pnt_id").equals(call.param("stphotoid"))) {
                    rows.add(photo);
                }
            }
            return Backend.list(rows);
        });
        // Uploads a photo (field recordphoto) of a fixed item (stpntid) of a point in an execution,
        // with its description.
        backend.on("Ctlapi/editstaticphoto", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject exec = backend.table("exec").get(call.param("recordid"));
            if (exec == null || !visible(exec, user) || !call.uploads.containsKey("recordphoto")) {
                return Backend.ret("000002");
            }
            backend.insert("staticphoto", new JSONObject().put("record_id", call.param("recordid"))
                    .put("pnt_id", call.param("pntid")).put("st_pnt_id", call.param("stpntid"))
                    .put("record_photo", backend.saveFile("staticphoto", call.uploads.get("recordphoto")))
                    .put("record_info", call.param("recorddesc")));
            return Backend.ret("000000");
        });
        // The scene photos of an execution (recordid).
        backend.on("Ctlapi/getxjphotobyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            return Backend.list(backend.where("xjphoto", "record_id", call.param("recordid")));
        });
        // Uploads a scene photo (field recordphoto) of an execution, with where it was taken
        // (photoaddr) and, from a scan, the point (pntid).
        backend.on("Ctlapi/editxjphoto", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject exec = backend.table("exec").get(call.param("recordid"));
            if (exec == null || !visible(exec, user) || !call.uploads.containsKey("recordphoto")) {
                return Backend.ret("000002");
            }
            backend.insert("xjphoto", new JSONObject().put("record_id", call.param("recordid"))
                    .put("pnt_id", call.param("pntid")).put("photo_addr", call.param("photoaddr"))
                    .put("photo_link", backend.saveFile("xjphoto", call.uploads.get("recordphoto"))));
            return Backend.ret("000000");
        });
        // The danger points of a project (prjid).
        backend.on("Ctlapi/getdangebyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            return Backend.list(backend.where("dange", "prj_id", call.param("prjid")));
        });
        // Adds a danger point to a project (no dangeid; answers its id as resid), edits one
        // (dangeid), or deletes one (del=1). 000002 for an unknown project or danger point.
        backend.on("Ctlapi/editdange", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            JSONObject danger = backend.table("dange").get(call.param("dangeid"));
            if (call.param("del").equals("1")) {
                return Backend.ret(backend.table("dange").remove(call.param("dangeid")) == null ? "000002" : "000000");
            }
            if ((danger == null && call.params.containsKey("dangeid")) || !backend.table("project").containsKey(call.param("prjid"))) {
                return Backend.ret("000002");
            }
            boolean add = danger == null;
            if (add) {
                danger = new JSONObject();
            }
            danger.put("prj_id", call.param("prjid")).put("yh_name", call.param("dangename")).put("yh_desc", call.param("dangedesc"));
            return add ? Backend.ret("000000").put("resid", backend.insert("dange", danger)) : Backend.ret("000000");
        });
    }

    // Issues today's execution of every enabled plan whose dates cover today, once.
    private static void issue(Backend backend) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JSONObject plan : backend.table("plan").values()) {
            if (!plan.getString("plan_stat").equals("1") || !covers(plan, today) || issued(backend, plan, today)) {
                continue;
            }
            JSONObject line = backend.table("line").get(plan.getString("plan_line_id"));
            JSONObject man = backend.table("user").get(plan.getString("manid"));
            if (line == null || man == null) {
                continue;
            }
            String execId = backend.insert("exec", new JSONObject().put("plan_id", plan.getString("id"))
                    .put("company_id", plan.getString("company_id")).put("exec_man", man.getString("id"))
                    .put("nick_name", man.getString("nickname")).put("line_id", line.getString("id"))
                    .put("line_name", line.getString("line_name")).put("op_date", today)
                    .put("al_start_time", (today + " " + plan.getString("start_time")).trim()));
            for (JSONObject point : backend.table("point").values()) {
                if (point.getString("owner_line").equals(line.getString("id"))) {
                    backend.insert("execpnt", new JSONObject().put("exec_id", execId).put("pnt_id", point.getString("id"))
                            .put("exec_ret", JSONObject.NULL).put("exec_desc", JSONObject.NULL).put("isexeced", "0"));
                }
            }
        }
    }

    private static boolean covers(JSONObject plan, String day) throws Exception {
        String start = plan.getString("start_date");
        String end = plan.getString("end_date");
        return (start.isEmpty() || start.compareTo(day) <= 0) && (end.isEmpty() || end.compareTo(day) >= 0);
    }

    private static boolean issued(Backend backend, JSONObject plan, String day) throws Exception {
        for (JSONObject exec : backend.table("exec").values()) {
            if (exec.getString("plan_id").equals(plan.getString("id")) && exec.getString("op_date").equals(day)) {
                return true;
            }
        }
        return false;
    }

    // An execution is its person's, and its company's publishers'.
    private static boolean visible(JSONObject exec, JSONObject user) throws Exception {
        return exec.getString("exec_man").equals(user.getString("id"))
                || (user.getString("user_role").equals("1") && exec.getString("company_id").equals(user.getString("companyid")));
    }

    private static JSONObject entry(Backend backend, JSONObject exec, String pntid) throws Exception {
        for (JSONObject entry : backend.table("execpnt").values()) {
            if (entry.getString("exec_id").equals(exec.getString("id")) && entry.getString("pnt_id").equals(pntid)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean done(Backend backend, JSONObject exec) throws Exception {
        for (JSONObject entry : backend.table("execpnt").values()) {
            if (entry.getString("exec_id").equals(exec.getString("id")) && !entry.getString("isexeced").equals("1")) {
                return false;
            }
        }
        return true;
    }

    // The execution's entries (of the point pntid only, when given), in point-number order, each
    // with the execution's fields, the point's name and the photos taken there.
    private static List<JSONObject> entries(Backend backend, JSONObject exec, String pntid) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : backend.table("execpnt").values()) {
            JSONObject point = backend.table("point").get(entry.getString("pnt_id"));
            if (!entry.getString("exec_id").equals(exec.getString("id")) || point == null
                    || (pntid != null && !entry.getString("pnt_id").equals(pntid))) {
                continue;
            }
            JSONObject row = new JSONObject(exec.toString());
            for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("id")) {
                    row.put(key, entry.get(key));
                }
            }
            row.put("pnt_name", point.getString("pnt_name")).put("pnt_num", point.getString("pnt_num"))
                    .put("photoList", photos(backend, "xjphoto", exec, entry)).put("staticphotoList", photos(backend, "staticphoto", exec, entry));
            rows.add(row);
        }
        rows.sort((a, b) -> Integer.compare(number(a.optString("pnt_num")), number(b.optString("pnt_num"))));
        return rows;
    }

    private static JSONArray photos(Backend backend, String table, JSONObject exec, JSONObject entry) throws Exception {
        JSONArray photos = new JSONArray();
        for (JSONObject photo : backend.table(table).values()) {
            if (photo.getString("record_id").equals(exec.getString("id")) && photo.getString("pnt_id").equals(entry.getString("pnt_id"))) {
                photos.put(photo);
            }
        }
        return photos;
    }

    // An empty text is stored as null: the app reads "null" as "nothing recorded".
    private static Object text(String value) {
        return value.isEmpty() ? JSONObject.NULL : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int number(String num) {
        try {
            return Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
