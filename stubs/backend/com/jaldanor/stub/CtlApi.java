// Part of the backend stand-in (see Backend): inspection points and their fixed items (sub-points).
package com.jaldanor.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CtlApi {
    static void register(Backend backend) {
        // The points of a line (lineid), or one point (pntid), in point-number order.
        backend.on("Ctlapi/getpointbyid", call -> {
            if (call.user() == null) {
                return Backend.ret("000001");
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject point : backend.table("point").values()) {
                if (call.params.containsKey("pntid") ? point.getString("id").equals(call.param("pntid"))
                        : point.getString("owner_line").equals(call.param("lineid"))) {
                    rows.add(point);
                }
            }
            rows.sort((a, b) -> Integer.compare(number(a.optString("pnt_num")), number(b.optString("pnt_num"))));
            return Backend.list(rows);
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
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject item : backend.table("subpnt").values()) {
                if (item.getString("owner_pnt").equals(call.param("pntid"))) {
                    rows.add(item);
                }
            }
            return Backend.list(rows);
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

    private static int number(String num) {
        try {
            return Integer.parseInt(num.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
