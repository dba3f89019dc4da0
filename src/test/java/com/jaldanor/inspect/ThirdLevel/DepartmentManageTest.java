/*
 * Tests the department list and its editor for a publisher: adding, renaming and reloading
 * departments, and keeping rows when a search matches nothing. It also covers storing names with
 * special characters, searching an empty member list, and an editor that stays open when the
 * server refuses a save. The private save helper is the shared step. It presses save, waits for
 * the request and for the editor to finish, then feeds the editor's result back to the list and
 * advances the main looper so the list's delayed reload runs.
 */
package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.FifthLevel.MemberInDp;
import com.jaldanor.inspect.ForthLevel.Edit_Department_Manage;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class DepartmentManageTest extends AppTest {

    // Saves the editor and hands its result back to the list as the device would; the list
    // reloads 200 ms later.
    private void save(Department_Manage manage, Intent opened, Edit_Department_Manage edit, int requests) {
        // requests is the running total of editdepart calls in the test, not a count for this
        // save. In the rename test it goes 1, 2, 3 over the three saves.
        click(edit, R.id.save);
        waitFor("the editor's request", () -> served("Userapi/editdepart") == requests);
        // The editor's result code and intent are read only after it finishes, when they are
        // final.
        waitFor("the editor closed", edit::isFinishing);
        shadowOf(manage).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Advancing the main looper by 200 ms lets the reload the list posts with that delay
        // actually run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Reads the name and description of the row at position from two freshly built adapter views
     * and joins them with "/", as in "维修部/抢修".
     */
    private String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.departname)).getText()
                + "/" + ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.departwork)).getText();
    }

    // Opened offline with no departments, a search finds none, and the list shows once the reload
    // after the editor answers; a search that matches nothing keeps the rows, and a tap opens the
    // row shown.
    @Test
    public void listOpenedOfflineShowsOnceReloadedAndKeepsItsRowsOnNoMatch() throws Exception {
        signedInPublisher("13800000001");
        // Clearing the active network info makes the device look offline when the list opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Department_Manage manage = start(Department_Manage.class);
        ListView list = manage.findViewById(R.id.list_department_manage);
        // The first list request is still served, so the test waits on the served count rather
        // than on rows.
        waitFor("the first list", () -> served("Userapi/getdepartlist") == 1);
        type(manage, R.id.search, "巡检");
        waitFor("the search answered", () -> searched() == 1);

        click(manage, R.id.add);
        Intent opened = started(Edit_Department_Manage.class);
        Edit_Department_Manage edit = start(Edit_Department_Manage.class, opened);
        type(edit, R.id.edit_department_name, "巡检一部");
        save(manage, opened, edit, 1);
        // The department appears only after the reload that follows the editor's result.
        waitFor("the department", () -> list.getAdapter().getCount() == 1);
        // The list must be visible after that reload, although it opened with nothing to show.
        assertEquals(View.VISIBLE, list.getVisibility());

        type(manage, R.id.search, "维修");
        waitFor("the search answered", () -> searched() == 2);
        // After the no-match search, position 0 must still be the department added, carried in the
        // depart_name extra.
        list.performItemClick(null, 0, 0);
        assertEquals("巡检一部", started(Edit_Department_Manage.class).getStringExtra("depart_name"));
    }

    @Test
    public void publisherAddsAndRenamesDepartments() throws Exception {
        signedInPublisher("13800000001");
        Department_Manage manage = start(Department_Manage.class);
        ListView list = manage.findViewById(R.id.list_department_manage);
        waitFor("the first list", () -> served("Userapi/getdepartlist") == 1);

        click(manage, R.id.add);
        Intent opened = started(Edit_Department_Manage.class);
        Edit_Department_Manage edit = start(Edit_Department_Manage.class, opened);
        // Saving before any name is typed shows the empty-name toast and leaves the editor open.
        click(edit, R.id.save);
        waitForToast("请先编辑部门名称后再保存");
        assertFalse(edit.isFinishing());
        type(edit, R.id.edit_department_name, "巡检一部");
        type(edit, R.id.edit_department_introduce, "东线");
        save(manage, opened, edit, 1);

        click(manage, R.id.add);
        opened = started(Edit_Department_Manage.class);
        edit = start(Edit_Department_Manage.class, opened);
        type(edit, R.id.edit_department_name, "维修部");
        type(edit, R.id.edit_department_introduce, "抢修");
        save(manage, opened, edit, 2);
        waitFor("two departments", () -> list.getAdapter().getCount() == 2);
        // Rows keep the order they were added in, each with its name and description.
        assertEquals("巡检一部/东线", row(list, 0));
        assertEquals("维修部/抢修", row(list, 1));

        // Position 1 with id 1 opens the second department, 维修部.
        list.performItemClick(null, 1, 1);
        opened = started(Edit_Department_Manage.class);
        edit = start(Edit_Department_Manage.class, opened);
        assertEquals("维修部", text(edit, R.id.edit_department_name));
        type(edit, R.id.edit_department_name, "设备维修部");
        // The rename is the third editdepart call. The row count staying at 2 shows the save
        // changed the row instead of adding one.
        save(manage, opened, edit, 3);
        waitFor("the new name", () -> row(list, 1).equals("设备维修部/抢修"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void aDepartmentKeepsItsNameAsTypedAndItsEmptyMemberListCanBeSearched() throws Exception {
        signedInPublisher("13800000001");
        Department_Manage manage = start(Department_Manage.class);
        waitFor("the first list", () -> served("Userapi/getdepartlist") == 1);
        click(manage, R.id.add);
        Intent opened = started(Edit_Department_Manage.class);
        Edit_Department_Manage edit = start(Edit_Department_Manage.class, opened);
        type(edit, R.id.edit_department_name, "水 & 电");
        type(edit, R.id.edit_department_introduce, "1号楼 #2");
        save(manage, opened, edit, 1);
        // The backend's first depart row is read directly, so the stored name and description are
        // compared with exactly what was typed.
        JSONObject stored = backend.table("depart").get("1");
        assertEquals("水 & 电/1号楼 #2", stored.getString("depart_name") + "/" + stored.getString("depart_desc"));

        // No one is in it yet: the stand-in answers the member list without rows.
        MemberInDp members = start(MemberInDp.class, new Intent(app, MemberInDp.class)
                .putExtra("ManInDp", "Manage").putExtra("did", "1").putExtra("title", "水 & 电"));
        type(members, R.id.search, "李");
        // The wait is on the screen's ja field turning non-null, which the test takes as the
        // search reply having been handled.
        waitFor("the search answered", () -> ReflectionHelpers.getField(members, "ja") != null);
        assertEquals(0, ((ListView) members.findViewById(R.id.listmidp)).getAdapter().getCount());

        // A save the server refuses (the session ended) keeps the editor open.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "0").commit();
        // With the stored sign replaced by "0", the next save carries a sign the server rejects.
        // The earlier add intent is reused to reopen the editor.
        Edit_Department_Manage refused = start(Edit_Department_Manage.class, opened);
        type(refused, R.id.edit_department_name, "水 & 电");
        click(refused, R.id.save);
        // The refused save shows the failure toast and leaves the editor open.
        waitForToast("保存失败");
        assertFalse(refused.isFinishing());
    }
}
