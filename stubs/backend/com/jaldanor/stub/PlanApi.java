// Part of the backend stand-in (see Backend): inspection plans. A plan runs one line (route) of a
// project on a schedule, by a member of a department of the company.
package com.jaldanor.stub;

import org.json.JSONObject;


class PlanApi {
    static void register(Backend backend) {
        // The plans of the caller's company, in the order they were added.
        backend.on("Ctlapi/getplanbyid", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            return Backend.list(backend.where("plan", "company_id", user.getString("companyid")));
        });
        // Adds a plan (no planid; answers its id as resid), edits one (planid), or deletes one
        // (isdel=1). The plan's project is its line's: 000002 when the line is not one of the
        // company's projects' lines, or the plan is unknown.
        backend.on("Ctlapi/editplan", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.ret("000001");
            }
            JSONObject plan = backend.table("plan").get(call.param("planid"));
            if (plan != null && !plan.getString("company_id").equals(user.getString("companyid"))) {
                plan = null;
            }
            if (call.param("isdel").equals("1")) {
                return Backend.ret(plan == null || backend.table("plan").remove(call.param("planid")) == null ? "000002" : "000000");
            }
            JSONObject line = backend.table("line").get(call.param("lineid"));
            JSONObject project = line == null ? null : backend.table("project").get(line.getString("owner_prj"));
            JSONObject adder = project == null ? null : backend.table("user").get(project.getString("prj_add_user"));
            if ((plan == null && call.params.containsKey("planid")) || adder == null
                    || !adder.getString("companyid").equals(user.getString("companyid"))) {
                return Backend.ret("000002");
            }
            boolean add = plan == null;
            if (add) {
                plan = new JSONObject().put("company_id", user.getString("companyid"));
            }
            plan.put("plan_name", call.param("planname")).put("plan_line_id", call.param("lineid"))
                    .put("prj_id", project.getString("id")).put("prj_name", project.getString("prj_name"))
                    .put("start_date", call.param("startdate")).put("end_date", call.param("enddate"))
                    .put("plan_type", call.param("plantype")).put("date_rate", call.param("daterate"))
                    .put("time_rate", call.param("timerate")).put("start_time", call.param("starttime"))
                    .put("end_time", call.param("endtime")).put("issue_minute", call.param("issuemin"))
                    .put("man_partid", call.param("departid")).put("manid", call.param("manid"))
                    .put("plan_stat", call.param("status"));
            return add ? Backend.ret("000000").put("resid", backend.insert("plan", plan)) : Backend.ret("000000");
        });
    }
}
