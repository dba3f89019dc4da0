/*
 * Drives the notice screens as a signed-in publisher. Notices are added through the list's add
 * button, stored in the backend's "notice" table, listed, and reopened read-only, and then the
 * settings screen is toggled. The add helper checks the type and recipient pickers and the refusal
 * of a missing title. It also checks that publishing stores one row and closes the editor before
 * the result goes back to the list. The second test overwrites the session sign in the "dzh"
 * preferences so that the server refuses a publish, then restores the sign and publishes again
 * from the same open editor.
 */
package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Notify_Message;
import com.jaldanor.inspect.ForthLevel.Set_Notify_Message;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Notices: a publisher sends one to everyone and one to a member, and looks at one again. */
public class NotifyMessageTest extends AppTest {

    private String row(ListView list, int position) {
        // Each row is built directly through the adapter with no convertView, so it does not
        // depend on the ListView's layout; the type and content texts are joined by one space.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.notify_type)).getText() + " " + ((TextView) row.findViewById(R.id.notify_content)).getText();
    }

    // Adds a notice of the type (0 to everyone, 1 to a member) through the list's add button.
    private void add(Notify_Message list, int type, String title, String content) {
        click(list, R.id.add);
        Intent adding = started(Edit_Notify_Message.class);
        Edit_Notify_Message add = start(Edit_Notify_Message.class, adding);
        int before = backend.table("notice").size();
        // pick chooses entry type from the popup in the editor's listPopupWindow field; only type
        // 1 must show the recipient row relay11.
        pick(add, R.id.edit_notify_type, "listPopupWindow", type);
        assertEquals(type == 1, add.findViewById(R.id.relay11).isShown());
        if (type == 1) {
            // pick returns the chosen entry's text; the first recipient must be worker, the
            // department member set up by the test.
            assertEquals("worker", pick(add, R.id.edit_notify_man, "listPopupWindowMan", 0));
        }
        type(add, R.id.edit_message_content, content);
        click(add, R.id.publish);
        // Content without a title must show the title-required toast and leave the editor open, so
        // the title is typed into the same editor.
        waitForToast("请先编辑通知标题后再保存");
        assertFalse(add.isFinishing());
        type(add, R.id.edit_notify_title, title);
        click(add, R.id.publish);
        // The table must gain exactly one row and the editor must be finishing, both within the
        // same wait.
        waitFor("the notice stored", () -> backend.table("notice").size() == before + 1 && add.isFinishing());
        returnResult(add, list, adding);
    }

    // A tap on the right-hand end of a field, where its picker icon sits.
    private void tapIcon(Activity screen, int id) {
        View field = screen.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Only an up event is sent, with no down before it, one pixel in from the right edge and
        // one down from the top.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 1, 1, 0));
    }

    @Test
    public void publisherSendsNoticesToAllAndToAMemberAndOpensOneAgain() throws Exception {
        // The executor's uid becomes the recipient; signIn then switches the session to the
        // publisher, whose uid and sign build the queries.
        String worker = signedInExecutor("13900000001").getString("uid");
        signIn("13800000001", "pw1234");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        // Creates the department and puts the executor in it as department 1, so the recipient
        // picker has a member to offer.
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + worker);

        Notify_Message list = start(Notify_Message.class);
        // Counts are read from the adapter of list_notify1 rather than from laid-out children.
        ListView notices = list.findViewById(R.id.list_notify1);
        add(list, 0, "停电通知", "周六全厂停电");
        waitFor("the notice listed", () -> notices.getAdapter().getCount() == 1);
        add(list, 1, "巡检安排", "明早巡东线");
        waitFor("both notices listed", () -> notices.getAdapter().getCount() == 2);
        // The second notice, stored with id "2", must carry the executor's uid as its recipient.
        assertEquals(worker, backend.table("notice").get("2").getString("recver"));

        // A click with a null view at position 1 selects the member notice; its launched intent is
        // then started by hand.
        notices.performItemClick(null, 1, 1);
        Intent viewing = started(Edit_Notify_Message.class);
        Edit_Notify_Message view = start(Edit_Notify_Message.class, viewing);
        // The reopened notice shows its type as the label for sending to a chosen person, followed
        // by its title and content.
        assertEquals("手动发送至指定人 巡检安排 明早巡东线", text(view, R.id.edit_notify_type) + " "
                + text(view, R.id.edit_notify_title) + " " + text(view, R.id.edit_message_content));
        // The recipient's name is waited for separately because it must be read back as worker
        // before the check continues.
        waitFor("the member's name", () -> text(view, R.id.edit_notify_man).equals("worker"));
        // Opened again, a notice is only read: no field takes text and there is no publish button.
        assertFalse(view.findViewById(R.id.edit_notify_title).isFocusable());
        assertEquals(View.GONE, view.findViewById(R.id.publish).getVisibility());
        // Its type and recipient fields have no picker icon then, and a tap there opens nothing.
        tapIcon(view, R.id.edit_notify_type);
        tapIcon(view, R.id.edit_notify_man);
        assertFalse(((ListPopupWindow) ReflectionHelpers.getField(view, "listPopupWindow")).isShowing());
        assertFalse(((ListPopupWindow) ReflectionHelpers.getField(view, "listPopupWindowMan")).isShowing());
        click(view, R.id.back);
        returnResult(view, list, viewing);
        // After the viewer's result the list must still hold two rows, checked text by text below.
        waitFor("the list reloaded", () -> notices.getAdapter().getCount() == 2);
        assertEquals("停电通知 周六全厂停电", row(notices, 0));
        assertEquals("巡检安排 明早巡东线", row(notices, 1));

        click(list, R.id.set);
        Set_Notify_Message set = follow(Set_Notify_Message.class);
        // The switch is a CheckedTextView that one click turns on; save must finish the settings
        // screen at once, with no wait.
        click(set, R.id.wiperSwitch1);
        assertTrue(((CheckedTextView) set.findViewById(R.id.wiperSwitch1)).isChecked());
        click(set, R.id.save);
        assertTrue(set.isFinishing());
    }

    // A notice the server refuses (the session ran out) is told and keeps the screen; signed in
    // again, it is stored with its title and text as typed.
    @Test
    public void refusedNoticeStaysOpenAndTheTextIsStoredAsTyped() throws Exception {
        signedInPublisher("13800000001");
        // The valid sign is kept so it can be restored after the refused try.
        String sign = pref("sign");
        Edit_Notify_Message add = start(Edit_Notify_Message.class,
                new Intent(app, Edit_Notify_Message.class).putExtra("tag", Notify_Message.AddTag));
        pick(add, R.id.edit_notify_type, "listPopupWindow", 0);
        type(add, R.id.edit_notify_title, "停电 & 检修");
        type(add, R.id.edit_message_content, "周六 #1 线, 50% 负荷");
        // Writing "0" as the sign in the "dzh" preferences makes the next publish carry a sign the
        // server rejects; commit writes before the click runs.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "0").commit();
        click(add, R.id.publish);
        waitForToast("发布失败");
        assertFalse(add.isFinishing());

        app.getSharedPreferences("dzh", 0).edit().putString("sign", sign).commit();
        click(add, R.id.publish);
        waitFor("the notice stored", add::isFinishing);
        // The refused try must store nothing, so the notice gets id "1"; its title and text
        // contain &, #, % and a comma and are compared exactly as typed.
        JSONObject notice = backend.table("notice").get("1");
        assertEquals("停电 & 检修/周六 #1 线, 50% 负荷", notice.getString("notice_title") + "/" + notice.getString("notice_value"));
    }
}
