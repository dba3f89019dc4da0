/*
 * Drives Edit_Plan, opened from the simple home grid. A new plan is refused first without a name
 * and then without a route. It is then filled through four list pickers and the plan-type wheel,
 * saved and listed. Reopened, it is saved under a new name with its route, department and person
 * kept. pick reads the editor's ListPopupWindow fields by reflection, waits for them to be built,
 * and taps a field's right edge to open one; planType drives the wheel with raw touch events. A
 * second test checks that the project and department pickers do nothing when both lists come back
 * empty.
 */
package com.jaldanor.inspect_simple.Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.WheelViewA;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// A simple-edition publisher plans a route's patrols from the home grid.
public class SimplePlanTest extends AppTest {

    // Opens a picker by its right-hand icon once the screen's thread has built its list, and picks
    // the row; returns the picker's text.
    private String pick(Edit_Plan editor, int id, String popupField, int position) {
        EditText field = editor.findViewById(id);
        // Waits for both the popup and its mItemClickListener, the ListPopupWindow field that
        // holds the item click listener, because performItemClick below needs the listener in
        // place.
        waitFor("the list of " + popupField, () -> ReflectionHelpers.getField(editor, popupField) != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(editor, popupField), "mItemClickListener") != null);
        // The UP event lands one pixel inside the right edge and one pixel below the top of the
        // field.
        touch(field, MotionEvent.ACTION_UP, field.getWidth() - 1, 1);
        ListPopupWindow popup = ReflectionHelpers.getField(editor, popupField);
        assertTrue(popup.isShowing());
        popup.performItemClick(position);
        return field.getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event whose down time and event time are both now, with no meta state; callers send
        // only ACTION_UP, so there is no matching press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // Opens the plan-type wheel, drags it up by the rows, holds still and lifts, then confirms or
    // cancels; returns the type shown.
    private String planType(Edit_Plan editor, int rows, boolean sure) {
        click(editor, R.id.pchoose);
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelViewA wheel = sheet.findViewById(R.id.WheelView_dialog);
        // All events share one down time t, and their event times step by 1000 ms per row.
        long t = SystemClock.uptimeMillis();
        // Pressed at y=700; each MOVE raises the finger 100 px, so rows=2 ends at y=500 and rows=0
        // sends no MOVE in the loop.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
        for (int row = 1; row <= rows; row++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + row * 1000, MotionEvent.ACTION_MOVE, 100, 700 - row * 100, 0));
        }
        // An extra MOVE at the final y, 8000 ms after the press, so the last stretch before the UP
        // has no movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 8000, MotionEvent.ACTION_MOVE, 100, 700 - rows * 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 8000, MotionEvent.ACTION_UP, 100, 700 - rows * 100, 0));
        // The right button confirms and the left cancels; the returned text is whatever pchoose
        // shows afterwards, so a cancel leaves the earlier text.
        sheet.findViewById(sure ? R.id.tv_wheel_dialog_right : R.id.tv_wheel_dialog_left).performClick();
        return text(editor, R.id.pchoose);
    }

    @Test
    public void publisherAddsAPlanPastTheWheelsFirstFiveRowsAndEditsIt() throws Exception {
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        // Two departments: the second gets id 2, which the next calls assign the new user to, and
        // which the saved plan must carry as man_partid.
        api("Userapi/editdepart?" + query + "&depart_name=办公室&depart_desc=");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        String man = api("Userapi/requestuser?" + query + "&nickname=张三&mobile=13900000001").getString("resid");
        api("Userapi/editdepartbyuid?" + query + "&departid=2&userid=" + man);

        start(SimpleMainActivity.class);
        // Grid cell 2 is clicked next, the plans item, to reach PlanActivity.
        FirstActivity home = follow(FirstActivity.class);
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        PlanActivity plans = follow(PlanActivity.class);
        click(plans, R.id.add);
        Intent adding = started(Edit_Plan.class);
        Edit_Plan add = start(Edit_Plan.class, adding);
        click(add, R.id.save);
        // A save with an empty name is refused locally with this toast, and the editor stays open.
        waitForToast("请先编辑巡检计划名称后再保存");
        assertFalse(add.isFinishing());
        // Without a route the stand-in refuses the plan: the editor says so and stays open.
        type(add, R.id.edit_inspectionpointname, "东线周巡");
        click(add, R.id.save);
        waitForToast("保存失败");
        assertFalse(add.isFinishing());

        // Pickers are filled project first, then its route, then department, then a person;
        // department position 1 is the second department, 巡检部. Below, a thread counts as one of
        // the list threads when its class name starts with Edit_Plan$.
        assertEquals("厂区", pick(add, R.id.edit_prj_choose, "listPopupWindowPrj", 0));
        assertEquals("东线", pick(add, R.id.edit_route_choose, "listPopupWindow", 0));
        assertEquals("巡检部", pick(add, R.id.edit_department, "listPopupWindowDepart", 1));
        assertEquals("张三", pick(add, R.id.edit_people, "listPopupWindowMan", 0));
        // The threads that built the pickers' lists end once they are built.
        waitFor("the list threads ended", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(Edit_Plan.class.getName() + "$")));
        // A type turned to and cancelled is not kept; the wheel repeats the five types, its seventh
        // row is 按周 again.
        assertEquals("执行频率", planType(add, 2, false));
        // Turned 0 steps and confirmed, the wheel gives the first type, 按天. The next call's 6
        // steps reach the seventh row, which with five repeating types is the second, 按周.
        assertEquals("按天", planType(add, 0, true));
        assertEquals("按周", planType(add, 6, true));
        // The switch is toggled once before saving; the plan_stat checked below is 1.
        click(add, R.id.wiperSwitch1);
        click(add, R.id.save);
        waitFor("the plan stored", () -> backend.table("plan").size() == 1);
        waitFor("the editor closed", add::isFinishing);
        returnResult(add, plans, adding);
        waitFor("the plan listed", () -> PlanActivity.list_plan.getChildCount() == 1);
        JSONObject plan = backend.table("plan").get("1");
        assertEquals("2 " + line + " 2 " + man + " 1", plan.getString("plan_type") + " " + plan.getString("plan_line_id")
                + " " + plan.getString("man_partid") + " " + plan.getString("manid") + " " + plan.getString("plan_stat"));

        // Editing shows the plan's department and person, offers the department's members, and
        // keeps them.
        PlanActivity.list_plan.performItemClick(PlanActivity.list_plan.getChildAt(0), 0, 0);
        Intent editing = started(Edit_Plan.class);
        Edit_Plan edit = start(Edit_Plan.class, editing);
        // The plan's type is shown as soon as the editor opens, while the route, department and
        // person arrive later and are waited for.
        assertEquals("按周", text(edit, R.id.pchoose));
        // In the pick that follows, the cast to Activity makes overload resolution choose the
        // inherited pick over the private one here, whose first parameter is Edit_Plan.
        waitFor("the plan's route, department and person", () -> text(edit, R.id.edit_route_choose).equals("东线")
                && text(edit, R.id.edit_department).equals("巡检部") && text(edit, R.id.edit_people).equals("张三"));
        // (AppTest's pick, which waits for the row to be listed)
        assertEquals("张三", pick((Activity) edit, R.id.edit_people, "listPopupWindowMan", 0));
        type(edit, R.id.edit_inspectionpointname, "东线早巡");
        click(edit, R.id.save);
        waitFor("the plan edited", () -> backend.table("plan").get("1").optString("plan_name").equals("东线早巡"));
        waitFor("the editor closed", edit::isFinishing);
        returnResult(edit, plans, editing);
        plan = backend.table("plan").get("1");
        // After the edit the same four fields must be unchanged; plan_stat is not checked again.
        assertEquals("2 " + line + " 2 " + man, plan.getString("plan_type") + " " + plan.getString("plan_line_id")
                + " " + plan.getString("man_partid") + " " + plan.getString("manid"));
    }

    @Test
    public void projectAndDepartmentPickersWithoutAListDoNothing() throws Exception {
        // A company with no projects and no departments: both lists come back without rows.
        signedInPublisher("13800000001");
        Edit_Plan add = start(Edit_Plan.class, new Intent(app, Edit_Plan.class).putExtra("tag", PlanActivity.AddTag));
        // Each list request must have been served exactly once before the pickers are touched, so
        // both empty answers have arrived.
        waitFor("both lists asked for", () -> served("Ctlapi/getprojectbyid") == 1 && served("Userapi/getdepartlist") == 1);
        for (int id : new int[] {R.id.edit_prj_choose, R.id.edit_department}) {
            EditText field = add.findViewById(id);
            // The same right-edge tap pick uses; with no rows the field must stay empty and the
            // editor open.
            touch(field, MotionEvent.ACTION_UP, field.getWidth() - 1, 1);
            assertEquals("", field.getText().toString());
        }
        assertFalse(add.isFinishing());
    }
}
