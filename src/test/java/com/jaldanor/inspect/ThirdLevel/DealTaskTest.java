/*
 * Drives the temporary-task screens end to end with a publisher and a worker sharing department 1.
 * The publisher creates a task that appears in the publisher's list, and the worker opens it from
 * their own list. The worker marks it dealt with and answers, then sends a photo, and the
 * publisher finally sees both. Each signIn switches the current user, so pref values read for
 * queries belong to whoever signed in last. A second test checks that the person picker opens
 * nothing before anyone is in the department, and that special characters in title and text reach
 * the backend unchanged.
 */
package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Deal_Task;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Temporary tasks: a publisher gives one to a worker, who deals with it and sends a photo back. */
public class DealTaskTest extends AppTest {

    /**
     * Starts the task list and blocks until the adapter of the list view with id list reports
     * exactly rows entries. The id picks either the published list or the given list.
     */
    private Deal_Task tasks(int list, int rows) {
        Deal_Task screen = start(Deal_Task.class);
        ListView view = screen.findViewById(list);
        waitFor(rows + " tasks", () -> view.getAdapter().getCount() == rows);
        return screen;
    }

    /**
     * Builds the first row's view fresh from the adapter and reads the text view with the given
     * id. It therefore reflects the adapter's data even when the ListView has not drawn that row.
     */
    private String row(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void publisherGivesATaskAndTheWorkerMarksItDealtWithAPhoto() throws Exception {
        // External storage is reported as mounted for the photo steps later in the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String worker = signedInExecutor("13900000001").getString("uid");
        // The worker exists before the publisher signs in. The three API calls below use the
        // publisher's session to create department 1 and put both users in it, which gives the
        // editor's person picker someone to pick.
        signIn("13800000001", "pw1234");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + pref("uid"));
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + worker);

        // Zero rows are expected, since nothing has been published yet.
        Deal_Task mine = tasks(R.id.list_deal_task1, 0);
        // No tasks yet: the stand-in answers a search with no rows at all.
        type(mine, R.id.search, "护栏");
        // Counting search answers lets the test wait on the reply itself, because the list stays
        // empty either way.
        waitFor("the search answered", () -> searched() == 1);
        click(mine, R.id.add);
        // The editor is launched with the very intent the list fired, so it gets the list's
        // extras, and that same intent later routes the editor's result back to the list.
        Intent adding = started(Edit_Deal_Task.class);
        Edit_Deal_Task add = start(Edit_Deal_Task.class, adding);
        click(add, R.id.deliver);
        waitForToast("请先编辑任务标题后再保存");
        assertFalse(add.isFinishing());
        // The publisher's camera stays shut.
        click(add, R.id.img_take_photo);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The requester field takes the publisher's phone number once the editor's lookup answers,
        // so the test waits for it instead of reading it at once.
        waitFor("the publisher as requester", () -> text(add, R.id.edit_ask_person).equals("13800000001"));
        type(add, R.id.edit_task_title, "护栏松动");
        type(add, R.id.edit_task_content, "东墙护栏加固");
        // Picks entry 1 of the popup held in the editor's listPopupWindowMan field and expects
        // "worker" as the text it leaves in the field.
        assertEquals("worker", pick(add, R.id.edit_do_person, "listPopupWindowMan", 1));
        // Delivering waits until no thread is still running the editor's code, so the person-list
        // load has ended before save reads the fields.
        waitFor("the person list's thread to end", () -> !runsCodeOf(Edit_Deal_Task.class));
        click(add, R.id.deliver);
        assertTrue(add.isFinishing());
        // One stored row in the backend shows that the deliver request went out, whatever the list
        // screen shows.
        waitFor("the task stored", () -> backend.table("tmptask").size() == 1);
        // Handing the editor's result back with its opening intent is what makes the list reload
        // and show the new task.
        returnResult(add, mine, adding);
        ListView published = mine.findViewById(R.id.list_deal_task1);
        waitFor("the task published", () -> published.getAdapter().getCount() == 1);
        // One string compares title, worker name and the published-count badge, so a mismatch
        // prints all three together.
        assertEquals("护栏松动 worker 1", row(published, R.id.taskname) + " " + row(published, R.id.deal_pepo) + " " + text(mine, R.id.task1_num));
        // A search that matches nothing keeps the row, and a tap opens it.
        type(mine, R.id.search, "水管");
        waitFor("the search answered", () -> searched() == 2);
        // After a search that matches nothing, position 0 must still be the earlier task, and its
        // title travels in the task_title extra.
        published.performItemClick(null, 0, 0);
        assertEquals("护栏松动", started(Edit_Deal_Task.class).getStringExtra("task_title"));
        // Only a line that is the task URL log and also carries a sign= parameter fails the test.
        // Other Diary lines may hold either part alone.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Diary")) {
            assertFalse(line.msg, line.msg.contains("临时任务安排URL=") && line.msg.contains("sign="));
        }

        // From here the worker is signed in, so the list is read from the worker's given-tasks
        // list, which holds the one task.
        signIn("13900000001", "pw1234");
        Deal_Task given = tasks(R.id.list_deal_task2, 1);
        ListView givenList = given.findViewById(R.id.list_deal_task2);
        givenList.performItemClick(null, 0, 0);
        Intent dealing = started(Edit_Deal_Task.class);
        Edit_Deal_Task deal = start(Edit_Deal_Task.class, dealing);
        assertEquals("护栏松动 东墙护栏加固", text(deal, R.id.edit_task_title) + " " + text(deal, R.id.edit_task_content));
        waitFor("the worker and the requester", () -> text(deal, R.id.edit_do_person).equals("worker")
                && text(deal, R.id.edit_ask_person).equals("13800000001"));
        // Dealt with and answered first without a photo: the edit is sent without one.
        click(deal, R.id.wiperSwitch1);
        type(deal, R.id.edit_task_retroaction, "已加固");
        click(deal, R.id.deliver);
        // The waits below read this same object again and again, so they rely on it reflecting the
        // app's later edits to the row.
        JSONObject task = backend.table("tmptask").get("1");
        waitFor("the task dealt with", () -> task.optString("isdone").equals("0") && task.optString("task_desc").equals("已加固"));
        returnResult(deal, given, dealing);
        waitFor("the answer listed", () -> row(givenList, R.id.deal_suggest).equals("已加固"));

        // The task is reopened for a second edit that only adds a photo.
        givenList.performItemClick(null, 0, 0);
        Intent photographing = started(Edit_Deal_Task.class);
        Edit_Deal_Task photographed = start(Edit_Deal_Task.class, photographing);
        waitFor("the worker and the requester", () -> text(photographed, R.id.edit_do_person).equals("worker")
                && text(photographed, R.id.edit_ask_person).equals("13800000001"));
        click(photographed, R.id.img_take_photo);
        photograph(photographed);
        click(photographed, R.id.deliver);
        waitFor("the photo sent", () -> !task.optString("task_photo").isEmpty());
        // Sending the photo leaves isdone and the earlier answer unchanged.
        assertEquals("0 已加固", task.optString("isdone") + " " + task.optString("task_desc"));

        // Back as publisher, the published list should now carry the worker's answer in its row.
        signIn("13800000001", "pw1234");
        Deal_Task again = tasks(R.id.list_deal_task1, 1);
        assertEquals("已加固", row(again.findViewById(R.id.list_deal_task1), R.id.deal_suggest));
        ((ListView) again.findViewById(R.id.list_deal_task1)).performItemClick(null, 0, 0);
        Edit_Deal_Task seen = follow(Edit_Deal_Task.class);
        assertTrue(((CheckedTextView) seen.findViewById(R.id.wiperSwitch1)).isChecked());
        ImageView photo = seen.findViewById(R.id.record_photo);
        // The photo view must end up holding a bitmap exactly PHOTO_WIDTH wide, which ties the
        // shown image to the photo the worker sent.
        waitFor("the worker's photo", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == PHOTO_WIDTH);
    }

    // Before anyone is in the department the person picker opens nothing; a task whose title and
    // text hold "&", "#" and spaces is stored as typed.
    @Test
    public void taskIsStoredAsTypedWhileThePersonPickerIsEmpty() throws Exception {
        // No one is added to a department here, so the person lists come back empty.
        signedInPublisher("13800000001");
        // The editor is started directly with the add tag and puborget "0" instead of through the
        // list's add button.
        Edit_Deal_Task add = start(Edit_Deal_Task.class, new Intent(app, Edit_Deal_Task.class)
                .putExtra("tag", Deal_Task.AddTag).putExtra("puborget", "0"));
        // Both department user-list requests must have been answered before the picker is touched.
        waitFor("the person lists", () -> served("Userapi/getuserlistbydpid") == 2);
        EditText person = add.findViewById(R.id.edit_do_person);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP one pixel inside the field's right edge, at y 1, is the touch that
        // would open the picker. The popup field staying null shows nothing was opened.
        person.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, person.getWidth() - 1, 1, 0));
        assertNull(ReflectionHelpers.getField(add, "listPopupWindowMan"));
        type(add, R.id.edit_task_title, "护栏 & 围墙 #2");
        type(add, R.id.edit_task_content, "东墙 50% 加固");
        click(add, R.id.deliver);
        waitFor("the task stored", () -> backend.table("tmptask").size() == 1);
        JSONObject task = backend.table("tmptask").get("1");
        // Title and text are joined with "/" so one assert shows both. A query string would split
        // or cut values at "&", "#", "%" or spaces, so equality here shows they reached the
        // backend intact.
        assertEquals("护栏 & 围墙 #2/东墙 50% 加固", task.getString("task_title") + "/" + task.getString("task_value"));
    }
}
