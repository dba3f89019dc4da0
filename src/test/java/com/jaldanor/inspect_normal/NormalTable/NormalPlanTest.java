/*
 * Drives the normal plan list from the home grid. A publisher first sets up a project, a route, a
 * department and a member through the API. The plan itself is stored through the API while the add
 * button's editor launch is left unanswered. The list must then show the plan, open it with its
 * fields, and delete it. The plans helper starts at NormalMainActivity, follows to the home grid
 * and taps the given item, so the index depends on which grid the role gets.
 */
package com.jaldanor.inspect_normal.NormalTable;

import static com.jaldanor.inspect.ThirdLevel.ProjectInfoTest.names;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Plan;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;

import org.junit.Test;

import java.time.Duration;

// The normal plan list, from the home grid; its editor is the complete edition's
// (SecondActivityTest): here the list opens it, shows what it saved, and deletes by sliding.
public class NormalPlanTest extends AppTest {

    /**
     * Item 2 is the plan list for a publisher and item 1 for an executor, whose grid has no
     * project item.
     */
    private PlanActivity plans(int item) {
        start(NormalMainActivity.class);
        NFirstActivity first = follow(NFirstActivity.class);
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, item, item);
        return follow(PlanActivity.class);
    }

    @Test
    public void planAddedListedOpenedAndDeleted() throws Exception {
        String executor = signedInExecutor("13900000001").getString("uid");
        signIn("13800000001", "pw1234");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        // The route belongs to the project just created; its resid becomes the plan's lineid.
        String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + executor);

        PlanActivity plans = plans(2);
        ListView list = plans.findViewById(R.id.list_plan);
        click(plans, R.id.add);
        Intent adding = started(Edit_Plan.class);
        // The add button launches Edit_Plan tagged AddTag; the editor is never run, and the plan
        // is stored through the API instead.
        assertEquals("AddTag", adding.getStringExtra("tag"));
        api("Ctlapi/editplan?" + query + "&planname=东线日巡&lineid=" + line + "&startdate=2026-01-01&enddate=2026-12-31&plantype=1"
                + "&daterate=2&timerate=4&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + executor + "&status=1&isdel=0");
        // The list is handed a cancelled result with no data, and the main looper is run for 500
        // ms before the plan is awaited in its rows.
        shadowOf(plans).receiveResult(adding, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the plan listed", () -> names(list, R.id.plan_name).equals("东线日巡"));
        // daterate 2, timerate 4 and status 1 must be shown as every 2 days, every 4 hours and
        // enabled.
        assertEquals("每隔2日执行一次 每隔4小时执行一次 启用", names(list, R.id.routing_time_waste) + " "
                + names(list, R.id.route_text) + " " + names(list, R.id.apply));

        // performItemClick needs a laid-out child, so the wait is on getChildCount rather than on
        // the adapter.
        waitFor("the row laid out", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent editing = started(Edit_Plan.class);
        // The edit intent must carry the plan's name, its line id, department 1 as man_partid and
        // the executor as manid.
        assertEquals("EditTag 东线日巡 " + line + " 1 " + executor, editing.getStringExtra("tag") + " " + editing.getStringExtra("plan_name")
                + " " + editing.getStringExtra("plan_line_id") + " " + editing.getStringExtra("man_partid") + " " + editing.getStringExtra("manid"));

        slideAndDelete(list, 0);
        waitFor("no plan listed", () -> list.getAdapter().getCount() == 0);
        // After the slide both the adapter and the backend's "plan" table must be empty.
        assertEquals(0, backend.table("plan").size());
    }

    @Test
    public void executorCannotAddPlans() throws Exception {
        signedInExecutor("13900000001");
        // The executor's plan list must hide the add button.
        assertEquals(View.GONE, plans(1).findViewById(R.id.add).getVisibility());
    }
}
