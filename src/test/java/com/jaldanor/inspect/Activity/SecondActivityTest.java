/*
 * Tests the plan list SecondActivity and its editor Edit_Plan against the test backend. company()
 * seeds a signed-in publisher with one project, one route, two departments and two people bound to
 * the second department. It keeps the query string, route id and people ids in fields that later
 * assertions compare with the stored plan row. Pickers are driven through the editor's private
 * ListPopupWindow fields read by reflection, the frequency wheel by synthetic drags, and date and
 * time fields through the latest shown dialog. Each test ends on the backend's "plan" table and
 * the list rows.
 */
package com.jaldanor.inspect.Activity;

import static com.jaldanor.inspect.ThirdLevel.ProjectInfoTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Plan;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.WheelViewA;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The plan tab, started on its own (it is also a tab of TabChange), and its plan editor. */
public class SecondActivityTest extends AppTest {
    /**
     * Holds the uid and sign from preferences, appended to every backend call made by company()
     * and the tests.
     */
    private String query;
    /**
     * Id of the route company() creates, expected back as the stored plan's plan_line_id.
     */
    private String line;
    /**
     * Ids of 张三 and 李四 in creation order; index 1 is the person the tests pick and expect as
     * manid.
     */
    private String[] people = new String[2];

    // A project with one route, an office and a patrol department with two people in the latter.
    private void company() throws Exception {
        signedInPublisher("13800000001");
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        // The project names the publisher's own uid as its manager, and its resid ties the route
        // below to it.
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        // The tests take these two as departments 1 and 2: the loop binds both people to
        // departid=2, and the plan test expects man_partid 2 after picking 巡检部.
        api("Userapi/editdepart?" + query + "&depart_name=办公室&depart_desc=");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        people[0] = api("Userapi/requestuser?" + query + "&nickname=张三&mobile=13900000001").getString("resid");
        people[1] = api("Userapi/requestuser?" + query + "&nickname=李四&mobile=13900000002").getString("resid");
        // Binding both people to department 2 means picking 巡检部 lists them both, with 李四 at
        // position 1.
        for (String man : people) {
            api("Userapi/editdepartbyuid?" + query + "&departid=2&userid=" + man);
        }
    }

    // Opens a picker by its right-hand icon once the screen's thread has built its list, and picks
    // the row; returns the picker's text.
    private String pick(Edit_Plan editor, int id, String popupField, int position) {
        EditText field = editor.findViewById(id);
        // The popup and its item listener are built on the editor's own thread, so a touch before
        // both exist would open nothing; mItemClickListener is ListPopupWindow's private field
        // name.
        waitFor("the list of " + popupField, () -> ReflectionHelpers.getField(editor, popupField) != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(editor, popupField), "mItemClickListener") != null);
        // An ACTION_UP one pixel inside the right edge at y=1 lands on the field's right-hand
        // icon, which is what opens the list.
        touch(field, MotionEvent.ACTION_UP, field.getWidth() - 1, 1);
        ListPopupWindow popup = ReflectionHelpers.getField(editor, popupField);
        assertTrue(popup.isShowing());
        // performItemClick runs the editor's listener, which writes the chosen row's text into the
        // field that is read back below.
        popup.performItemClick(position);
        return field.getText().toString();
    }

    private void touch(View view, int action, float x, float y) {
        // Uses the current uptime as both down time and event time, and dispatches straight to the
        // view without going through its parent.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    // A finger drags the wheel up by the rows, holds still, and lifts.
    private void turn(WheelViewA wheel, int rows) {
        long t = SystemClock.uptimeMillis();
        // The finger lands at x=100, y=250; each MOVE is 100 pixels higher and one second later,
        // so rows=4 reaches y=-150 after four seconds.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 250, 0));
        for (int step = 1; step <= rows; step++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 1000, MotionEvent.ACTION_MOVE, 100, 250 - step * 100, 0));
        }
        // The extra MOVE at the last spot one second later is the hold, so the UP comes with no
        // distance moved since the previous event.
        long end = t + rows * 1000 + 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, 100, 250 - rows * 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_UP, 100, 250 - rows * 100, 0));
    }

    private void date(Edit_Plan editor, int id, int year, int month, int day) {
        // A touch down on the date field opens its DatePickerDialog, which is taken as the latest
        // shown dialog.
        touch(editor.findViewById(id), MotionEvent.ACTION_DOWN, 5, 5);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so month 3 is passed as 2 for March.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button left queued on the main looper before the test
        // reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void time(Edit_Plan editor, int id, int hour, int minute) {
        touch(editor.findViewById(id), MotionEvent.ACTION_DOWN, 5, 5);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are in 24-hour form: 17 and 30 end up stored as end_time "17:30".
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publisherAddsAPlanChoosingEachFieldWithItsPicker() throws Exception {
        company();
        SecondActivity list = start(SecondActivity.class);
        click(list, R.id.add);
        // The list only asks to start the editor; the test starts it with that same intent, which
        // is kept for returnResult below.
        Intent intent = started(Edit_Plan.class);
        Edit_Plan editor = start(Edit_Plan.class, intent);
        // Saving before a name is typed shows the name-required toast and keeps the editor open.
        click(editor, R.id.save);
        waitForToast("请先编辑巡检计划名称后再保存");
        assertFalse(editor.isFinishing());

        type(editor, R.id.edit_inspectionpointname, "东线日巡");
        // Each position indexes its own popup: 0 is the only project and route, and 1 is the
        // second department (巡检部) and that department's second person (李四).
        assertEquals("厂区", pick(editor, R.id.edit_prj_choose, "listPopupWindowPrj", 0));
        assertEquals("东线", pick(editor, R.id.edit_route_choose, "listPopupWindow", 0));
        assertEquals("巡检部", pick(editor, R.id.edit_department, "listPopupWindowDepart", 1));
        assertEquals("李四", pick(editor, R.id.edit_people, "listPopupWindowMan", 1));
        // Waits until no thread is running Edit_Plan code, so the list loads are over before the
        // frequency and dates are set and the plan saved.
        waitFor("the list threads to end", () -> !runsCodeOf(Edit_Plan.class));
        click(editor, R.id.pchoose);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Turning the wheel four rows gives the label checked below, which is stored as plan_type
        // 5.
        turn(sheet.findViewById(R.id.WheelView_dialog), 4);
        sheet.findViewById(R.id.tv_wheel_dialog_right).performClick();
        assertEquals("按指定天数的指定频率小时执行", text(editor, R.id.pchoose));
        date(editor, R.id.edit_start_date, 2025, 3, 1);
        date(editor, R.id.edit_end_date, 2025, 12, 31);
        time(editor, R.id.edit_start_time, 8, 0);
        time(editor, R.id.edit_end_time, 17, 30);
        // edit_every 2 and edit_every1 4 come back in the list as every 2 days and every 4 hours;
        // edit_allow 30 is stored as issue_minute.
        type(editor, R.id.edit_every, "2");
        type(editor, R.id.edit_every1, "4");
        type(editor, R.id.edit_allow, "30");
        click(editor, R.id.wiperSwitch1);
        click(editor, R.id.save);
        // Save answers on another thread, so the wait needs both the stored row and the editor
        // finishing.
        waitFor("the plan stored", () -> backend.table("plan").size() == 1 && editor.isFinishing());
        returnResult(editor, list, intent);

        // The list fills asynchronously, so the name is waited for before the other columns are
        // read.
        waitFor("the plan listed", () -> names(SecondActivity.list_plan, R.id.plan_name).equals("东线日巡"));
        assertEquals("每隔2日执行一次", names(SecondActivity.list_plan, R.id.routing_time_waste));
        assertEquals("每隔4小时执行一次", names(SecondActivity.list_plan, R.id.route_text));
        assertEquals("启用", names(SecondActivity.list_plan, R.id.apply));
        // The first plan gets id "1". Its fields are joined into one string so that a mismatch
        // shows them all: route, type 5, dates, times, 30 minutes, department 2 and 李四's id.
        JSONObject plan = backend.table("plan").get("1");
        assertEquals(line + " 5 2025-03-01 2025-12-31 08:00 17:30 30 2 " + people[1], plan.getString("plan_line_id") + " "
                + plan.getString("plan_type") + " " + plan.getString("start_date") + " " + plan.getString("end_date") + " "
                + plan.getString("start_time") + " " + plan.getString("end_time") + " " + plan.getString("issue_minute") + " "
                + plan.getString("man_partid") + " " + plan.getString("manid"));
    }

    @Test
    public void publisherEditsAPlansTimeAndDeletesItBySliding() throws Exception {
        company();
        // The plan is made straight through the API with plantype=1, daterate=1, department 2 and
        // 李四, so the editor opens with those values.
        api("Ctlapi/editplan?" + query + "&planname=东线日巡&lineid=" + line + "&startdate=2025-03-01&enddate=2025-12-31"
                + "&plantype=1&daterate=1&timerate=&starttime=08:00&endtime=17:30&issuemin=30&departid=2&manid=" + people[1] + "&status=1&isdel=0");
        SecondActivity list = start(SecondActivity.class);
        waitFor("the plan listed", () -> SecondActivity.list_plan.getChildCount() == 1);
        // Tapping the row starts the editor for that plan. The frequency label is set at once,
        // while route, department and person arrive from the backend and are waited for.
        SecondActivity.list_plan.performItemClick(SecondActivity.list_plan.getChildAt(0), 0, 0);
        Intent intent = started(Edit_Plan.class);
        Edit_Plan editor = start(Edit_Plan.class, intent);
        assertEquals("按天", text(editor, R.id.pchoose));
        waitFor("the plan's route, department and person", () -> text(editor, R.id.edit_route_choose).equals("东线")
                && text(editor, R.id.edit_department).equals("巡检部") && text(editor, R.id.edit_people).equals("李四"));

        // Clearing the name must refuse the save in edit mode as well.
        type(editor, R.id.edit_inspectionpointname, "");
        click(editor, R.id.save);
        waitForToast("请先编辑巡检计划名称后再保存");
        // The name carries " & ", which would split a query string if sent raw; the assertion
        // below expects it to be stored whole.
        type(editor, R.id.edit_inspectionpointname, "东线早巡 & 夜巡");
        time(editor, R.id.edit_start_time, 6, 30);
        click(editor, R.id.save);
        // The row already exists, so the wait keys on the new start_time rather than the table
        // size.
        waitFor("the plan edited", () -> backend.table("plan").get("1").optString("start_time").equals("06:30") && editor.isFinishing());
        returnResult(editor, list, intent);
        JSONObject plan = backend.table("plan").get("1");
        // Only the name and start time were changed, so route, department and person must be kept
        // as they were.
        assertEquals("东线早巡 & 夜巡 " + line + " 2 " + people[1], plan.getString("plan_name") + " " + plan.getString("plan_line_id")
                + " " + plan.getString("man_partid") + " " + plan.getString("manid"));
        waitFor("the new name listed", () -> names(SecondActivity.list_plan, R.id.plan_name).equals("东线早巡 & 夜巡"));

        slideAndDelete(SecondActivity.list_plan, 0);
        // Deleting by slide must both empty the adapter and remove the row from the backend table.
        waitFor("no plan listed", () -> SecondActivity.list_plan.getAdapter().getCount() == 0);
        assertTrue(backend.table("plan").isEmpty());
    }

    // Before the company has a project or a department their pickers open nothing, and a plan
    // the server refuses (no route chosen) is told and keeps the editor.
    @Test
    public void editorWithNothingToPickRefusesThePlanAndStaysOpen() throws Exception {
        signedInPublisher("13800000001");
        // Started with SecondActivity.AddTag as "tag", so the editor opens for a new plan.
        Edit_Plan editor = start(Edit_Plan.class, new Intent(app, Edit_Plan.class).putExtra("tag", SecondActivity.AddTag));
        // Each list request is served once. With no project or department the answers are empty,
        // the popups are never built, and the touches below leave those fields null.
        waitFor("the project and department lists", () -> served("Ctlapi/getprojectbyid") == 1 && served("Userapi/getdepartlist") == 1);
        EditText project = editor.findViewById(R.id.edit_prj_choose);
        touch(project, MotionEvent.ACTION_UP, project.getWidth() - 1, 1);
        EditText department = editor.findViewById(R.id.edit_department);
        touch(department, MotionEvent.ACTION_UP, department.getWidth() - 1, 1);
        assertNull(ReflectionHelpers.getField(editor, "listPopupWindowPrj"));
        assertNull(ReflectionHelpers.getField(editor, "listPopupWindowDepart"));
        type(editor, R.id.edit_inspectionpointname, "东线日巡");
        click(editor, R.id.save);
        waitForToast("保存失败");
        assertFalse(editor.isFinishing());
        assertTrue(backend.table("plan").isEmpty());
    }
}
