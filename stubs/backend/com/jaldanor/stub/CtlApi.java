// Part of the backend stand-in (see Backend): projects, inspection lines (routes), their points and
// the points' fixed items (sub-points).
package com.jaldanor.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class CtlApi {
    static void register(Backend backend) {
        // The projects of the caller's company (those its members added).
        backend.on("Ctlapi/getprojectbyid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject project : backend.table("project").values()) {
                JSONObject adder = backend.table("user").get(project.getString("prj_add_user"));
                if (adder != null && adder.getString("companyid").equals(user.getString("companyid"))) {
                    rows.add(project);
                }
            }
            return Backend.list(rows);
        });
        // Adds a project (no prjid; answers its id as resid), edits one (prjid), or deletes one (isdel=1).
        backend.on("Ctlapi/editproject", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            JSONObject project = backend.table("project").get(call.param("prjid"));
            if (call.param("isdel").equals("1")) {
                return Backend.ret(backend.table("project").remove(call.param("prjid")) == null ? "000002" : "000000");
            }
            if (project == null && call.params.containsKey("prjid")) {
                return Backend.ret("000002");
            }
            boolean add = project == null;
            if (add) {
                project = new JSONObject().put("prj_create", now());
            }
            project.put("prj_name", call.param("prjname")).put("prj_desc", call.param("prjdesc"))
                    .put("prj_isyh", call.param("prjhasdange")).put("prj_own_company", call.param("prjcompany"))
                    .put("prj_add_user", call.param("prjman"));
            return add ? Backend.ret("000000").put("resid", backend.insert("project", project)) : Backend.ret("000000");
        });
        // The lines of a project (prjid), or one line (lineid).
        backend.on("Ctlapi/getlinebyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            return Backend.list(lines(backend, call));
        });
        // Adds a line (no lineid; answers its id as resid), edits one (lineid), or deletes one
        // (isdel=1). Record_line sends no line name, only prjid and lineid, and reads the line back.
        backend.on("Ctlapi/editline", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            JSONObject line = backend.table("line").get(call.param("lineid"));
            if (call.param("isdel").equals("1")) {
                return Backend.ret(backend.table("line").remove(call.param("lineid")) == null ? "000002" : "000000");
            }
            if (!call.params.containsKey("linename")) {
                return Backend.list(lines(backend, call));
            }
            if (line == null && call.params.containsKey("lineid")) {
                return Backend.ret("000002");
            }
            boolean add = line == null;
            if (add) {
                line = new JSONObject().put("c_time", now());
            }
            line.put("line_name", call.param("linename")).put("line_desc", call.param("linedesc"))
                    .put("line_man", call.param("lineman")).put("mobile", call.param("mobile"))
                    .put("owner_prj", call.param("prjid")).put("is_order", call.param("issort"));
            return add ? Backend.ret("000000").put("resid", backend.insert("line", line)) : Backend.ret("000000");
        });
        // The points of a line (lineid), or one point (pntid), in point-number order.
        backend.on("Ctlapi/getpointbyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            return Backend.list(points(backend, call.params.containsKey("pntid") ? call.param("pntid") : null, call.param("lineid")));
        });
        // The points of a line (lineid): Record_line calls it the line's points.
        backend.on("Ctlapi/getlinemapbyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            return Backend.list(points(backend, null, call.param("lineid")));
        });
        // Adds a point (no pntid), edits one (pntid), or deletes one with its fixed items (isdel=1).
        backend.on("Ctlapi/editpoint", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            JSONObject point = backend.table("point").get(call.param("pntid"));
            if (call.param("isdel").equals("1")) {
                if (backend.table("point").remove(call.param("pntid")) == null) {
                    return Backend.ret("000002");
                }
                Iterator<JSONObject> items = backend.table("subpnt").values().iterator();
                while (items.hasNext()) {
                    if (items.next().getString("owner_pnt").equals(call.param("pntid"))) {
                        items.remove();
                    }
                }
                return Backend.ret("000000");
            }
            if (point == null && call.params.containsKey("pntid")) {
                return Backend.ret("000002");
            }
            boolean add = point == null;
            if (add) {
                point = new JSONObject();
            }
            // An empty danger description is stored as null: the app reads "null" as "no danger".
            point.put("owner_line", call.param("lineid")).put("pnt_name", call.param("pntname"))
                    .put("pnt_num", call.param("pntnum")).put("pnt_lat_lng", call.param("pntlatlng"))
                    .put("pnt_yh_desc", call.param("pntyhdesc").isEmpty() ? JSONObject.NULL : call.param("pntyhdesc"))
                    .put("pnt_desc", call.param("pntdesc")).put("min_photo", call.param("minphoto"))
                    .put("max_photo", call.param("maxphoto")).put("is_static", call.param("isstatic"))
                    .put("is_offline", call.param("isoffline")).put("isable", call.param("isable"));
            if (add) {
                backend.insert("point", point);
            }
            return Backend.ret("000000");
        });
        // The fixed items of a point.
        backend.on("Ctlapi/getsubpntbyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            return Backend.list(backend.where("subpnt", "owner_pnt", call.param("pntid")));
        });
        // Adds a fixed item to a point (no subpntid) or edits one (subpntid).
        backend.on("Ctlapi/editsubpnt", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            JSONObject item = backend.table("subpnt").get(call.param("subpntid"));
            if (item == null && (call.params.containsKey("subpntid") || !backend.table("point").containsKey(call.param("pntid")))) {
                return Backend.ret("000002");
            }
            boolean add = item == null;
            if (add) {
                item = new JSONObject();
            }
            item.put("owner_pnt", call.param("pntid")).put("s_pnt_name", call.param("subpntname"))
                    .put("s_pnt_desc", call.param("subpntdesc")).put("mstbe_input", call.param("mustenter"))
                    .put("mstbe_photo", call.param("mustphoto"));
            if (add) {
                backend.insert("subpnt", item);
            }
            return Backend.ret("000000");
        });
    }

    // The lines matching lineid, else those of the project prjid.
    private static List<JSONObject> lines(Backend backend, Backend.Call call) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject line : backend.table("line").values()) {
            if (call.params.containsKey("lineid") ? line.getString("id").equals(call.param("lineid"))
                    : line.getString("owner_prj").equals(call.param("prjid"))) {
                rows.add(line);
            }
        }
        return rows;
    }

    // The point pntid, or (pntid null) the points of the line lineid, in point-number order.
    private static List<JSONObject> points(Backend backend, String pntid, String lineid) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject point : backend.table("point").values()) {
            if (pntid != null ? point.getString("id").equals(pntid) : point.getString("owner_line").equals(lineid)) {
                rows.add(point);
            }
        }
        rows.sort((a, b) -> Integer.compare(number(a.optString("pnt_num")), number(b.optString("pnt_num"))));
        return rows;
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
