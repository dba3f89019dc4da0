// Part of the backend stand-in (see Backend): temporary tasks and notices of the caller's company.
// A task ("tmptask" row: id, task_title, task_time, task_value, task_desc, task_photo, pub_uid,
// exec_uid, exec_nickname, exec_time, isdone) is given by its publisher to a member, who reports
// back on it with a photo. A notice ("notice" row: id, notice_type, notice_title, notice_value,
// sender, recver, send_time) goes to the whole company (type 3) or to one member (type 4).
package com.jaldanor.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CusApi {
    static void register(Backend backend) {
        // With senderid and/or recverid, the tasks published by senderid or given to recverid;
        // with neither, the tasks given to the caller.
        backend.on("Cusapi/gettmptaskbyid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            boolean chosen = call.params.containsKey("senderid") || call.params.containsKey("recverid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject task : backend.table("tmptask").values()) {
                if (!task.getString("company_id").equals(user.getString("companyid"))) {
                    continue;
                }
                if (chosen ? task.getString("pub_uid").equals(call.param("senderid")) || task.getString("exec_uid").equals(call.param("recverid"))
                        : task.getString("exec_uid").equals(user.getString("id"))) {
                    rows.add(task);
                }
            }
            return Backend.list(rows);
        });
        // Adds a task (no taskid; answers its id as resid) or edits one (taskid). A photo comes as
        // the upload taskphoto; an edit without one keeps the task's photo. 000002 for an unknown
        // task.
        backend.on("Cusapi/edittmptask", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject task = backend.table("tmptask").get(call.param("taskid"));
            if (task != null && !task.getString("company_id").equals(user.getString("companyid"))) {
                task = null;
            }
            if (task == null && call.params.containsKey("taskid")) {
                return Backend.ret("000002");
            }
            boolean add = task == null;
            if (add) {
                task = new JSONObject().put("company_id", user.getString("companyid")).put("task_photo", "");
            }
            JSONObject man = backend.table("user").get(call.param("execuid"));
            task.put("task_title", call.param("taskname")).put("task_time", text(call.param("tasktime")))
                    .put("task_value", call.param("taskvalue")).put("task_desc", call.param("taskfeedback"))
                    .put("pub_uid", call.param("pubuid")).put("exec_uid", call.param("execuid"))
                    .put("exec_nickname", man == null ? "" : man.getString("nickname"))
                    .put("exec_time", text(call.param("exectime"))).put("isdone", call.param("isdone"));
            if (call.uploads.containsKey("taskphoto")) {
                task.put("task_photo", backend.saveFile("taskphoto", call.uploads.get("taskphoto")));
            }
            return add ? Backend.ret("000000").put("resid", backend.insert("tmptask", task)) : Backend.ret("000000");
        });
        // The notices the caller sent, those sent to the caller's whole company, and those sent
        // to the caller.
        backend.on("Cusapi/getnoticebyid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject notice : backend.table("notice").values()) {
                if (notice.getString("company_id").equals(user.getString("companyid"))
                        && (notice.getString("sender").equals(user.getString("id")) || notice.getString("notice_type").equals("3")
                        || notice.getString("recver").equals(user.getString("id")))) {
                    rows.add(notice);
                }
            }
            return Backend.list(rows);
        });
        // Adds a notice (no noticeid; answers its id as resid) or edits one (noticeid): type (3 to
        // all, 4 to the member recver), title, content and sender as sent. 000002 for an unknown
        // notice.
        backend.on("Cusapi/editnotice", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject notice = backend.table("notice").get(call.param("noticeid"));
            if (notice != null && !notice.getString("company_id").equals(user.getString("companyid"))) {
                notice = null;
            }
            if (notice == null && call.params.containsKey("noticeid")) {
                return Backend.ret("000002");
            }
            boolean add = notice == null;
            if (add) {
                notice = new JSONObject().put("company_id", user.getString("companyid"))
                        .put("send_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            notice.put("notice_type", call.param("noticetype")).put("notice_title", call.param("noticetitle"))
                    .put("notice_value", call.param("noticevalue")).put("sender", call.param("sender"))
                    .put("recver", call.param("recver"));
            return add ? Backend.ret("000000").put("resid", backend.insert("notice", notice)) : Backend.ret("000000");
        });
    }

    // An empty date is stored as null: the app reads "null" as "no date".
    private static Object text(String value) {
        return value.isEmpty() ? JSONObject.NULL : value;
    }
}
