/*
 * Drives the project editor under Robolectric against the test backend, checking backend tables
 * and the editor's own fields rather than the screen alone. One test adds a danger point to a new
 * project: an empty name is refused, then the point's description is edited. A second adds a point
 * while the danger-point request is delayed, a third has the server refuse a new project, and a
 * fourth saves an existing one. slow() puts a delaying copy of OkManager's client in place through
 * reflection and keeps the original in a field, which the @After method puts back.
 */
package com.jaldanor.inspect.ForthLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Project_Info;
import com.jaldanor.inspect.Util.OkManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import okhttp3.OkHttpClient;

/** The project editor: the danger points of a new project, and the save of an existing one. */
public class EditProjectTest extends AppTest {
    /**
     * The client OkManager held before slow() replaced it; it stays null in tests that never call
     * slow(), and fastAgain skips the restore then.
     */
    private OkHttpClient fast;

    // Answers the app's requests to the path half a second late, as a slow network does.
    private void slow(String path) {
        // The client is a field of the shared OkManager instance, so it is read and written
        // reflectively.
        fast = ReflectionHelpers.getField(OkManager.getInstance(), "client");
        // newBuilder() starts from the existing client's settings, so the copy differs only by
        // this interceptor. A path such as "Ctlapi/editdange" matches any request whose encoded
        // path ends with it.
        ReflectionHelpers.setField(OkManager.getInstance(), "client", fast.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(path)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interceptor may only throw IOException, so an interrupted sleep reaches
                    // the app as a failed call.
                    throw new IOException(e);
                }
            }
            // Each request goes on unchanged, whether or not it was delayed.
            return chain.proceed(chain.request());
        }).build());
    }

    @After
    public void fastAgain() {
        // Only a test that slowed the client has anything to restore.
        if (fast != null) {
            ReflectionHelpers.setField(OkManager.getInstance(), "client", fast);
        }
    }

    /**
     * Asks the adapter to build the view for position 0 and reads its check_text, rather than
     * looking for a child the grid has laid out.
     */
    private String cell(GridView grid) {
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_text)).getText().toString();
    }

    @Test
    public void publisherAddsADangerPointToANewProjectAndDealsWithIt() throws Exception {
        // The project list's add button is expected to start the editor, and that intent is the
        // one launched.
        signedInPublisher("13800000001");
        Project_Info projects = start(Project_Info.class);
        click(projects, R.id.add);
        Edit_Project editor = start(Edit_Project.class, started(Edit_Project.class));
        type(editor, R.id.edit_project_name, "厂区");
        click(editor, R.id.add_danger);
        // The editor's resid field stays null until the project has a server id. Adding a danger
        // point first stores the project, so the test waits for that before using the dialog.
        waitFor("the project stored", () -> ReflectionHelpers.getField(editor, "resid") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with the name still empty must be refused. The same dialog is then filled in,
        // so it has to stay usable after the refusal.
        dialog.findViewById(R.id.sure).performClick();
        waitForToast("隐患点名称不能为空");
        ((TextView) dialog.findViewById(R.id.edit_danger_name)).setText("东墙护栏");
        ((TextView) dialog.findViewById(R.id.edit_danger_describtion)).setText("松动");
        dialog.findViewById(R.id.sure).performClick();
        GridView grid = editor.findViewById(R.id.gridView_check);
        // The grid lists the point only once the backend has stored it.
        waitFor("the danger point listed", () -> grid.getAdapter().getCount() == 1);
        assertEquals("东墙护栏", cell(grid));

        // Tapping it shows its record; the publisher notes that it was dealt with.
        grid.performItemClick(null, 0, 0);
        // The latest dialog is now the one opened by tapping the listed point, showing its stored
        // description.
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("松动", ((TextView) edit.findViewById(R.id.edit_danger_describtion)).getText().toString());
        ((TextView) edit.findViewById(R.id.edit_danger_describtion)).setText("已加固");
        edit.findViewById(R.id.sure).performClick();
        // The only danger point in the backend has the key "1". The wait ends once its yh_desc
        // holds the new text.
        waitFor("the danger point edited", () -> backend.table("dange").get("1").optString("yh_desc").equals("已加固"));
        // One row still, so editing updated the stored point instead of adding another.
        assertEquals(1, backend.table("dange").size());
        // The point's prj_id must name a stored project, i.e. the one this editor created.
        assertTrue(backend.table("project").containsKey(backend.table("dange").get("1").getString("prj_id")));
    }

    @Test
    public void aDangerPointAddedOnASlowNetworkIsListedOnceStored() throws Exception {
        signedInPublisher("13800000001");
        // The AddTag extra opens the editor on a new project without going through the project
        // list.
        Edit_Project editor = start(Edit_Project.class, new Intent(app, Edit_Project.class).putExtra("tag", Project_Info.AddTag));
        type(editor, R.id.edit_project_name, "厂区");
        click(editor, R.id.add_danger);
        waitFor("the project stored", () -> ReflectionHelpers.getField(editor, "resid") != null);
        // The first dialog is closed unused, so the delay set next applies only to the second add.
        ShadowDialog.getLatestDialog().findViewById(R.id.deny).performClick();
        // Only the danger-point save is delayed, by half a second; the project's own requests run
        // at normal speed.
        slow("Ctlapi/editdange");
        click(editor, R.id.add_danger);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_danger_name)).setText("东墙护栏");
        dialog.findViewById(R.id.sure).performClick();
        GridView grid = editor.findViewById(R.id.gridView_check);
        // The point has to be listed even though its save reply arrives late.
        waitFor("the danger point listed", () -> grid.getAdapter().getCount() == 1);
        assertEquals("东墙护栏", cell(grid));
    }

    @Test
    public void aNewProjectTheServerRefusesKeepsItsEditorOpen() throws Exception {
        signedInPublisher("13800000001");
        // With the stored sign replaced by "0", the backend refuses the save.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "0").commit();
        Edit_Project editor = start(Edit_Project.class, new Intent(app, Edit_Project.class).putExtra("tag", Project_Info.AddTag));
        type(editor, R.id.edit_project_name, "厂区");
        click(editor, R.id.save);
        waitForToast("保存失败");
        // A refused save leaves the editor open.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void anEditedProjectReturnsItsResultOnceSavedAndKeepsItsCompany() throws Exception {
        signedInPublisher("13800000001");
        // The project is created through the API, with the user's own compid as its company, so
        // the editor opens on an existing id.
        String prj = api("Ctlapi/editproject?uid=" + pref("uid") + "&sign=" + pref("sign") + "&prjname=P&prjdesc=&prjhasdange=1&prjcompany="
                + pref("compid") + "&prjman=" + pref("uid")).getString("resid");
        // The EditTag extras carry the project's current name, danger flag and description into
        // the editor.
        Edit_Project editor = start(Edit_Project.class, new Intent(app, Edit_Project.class).putExtra("tag", Project_Info.EditTag)
                .putExtra("prjid", prj).putExtra("prj_name", "P").putExtra("prj_isyh", "1").putExtra("prj_desc", ""));
        type(editor, R.id.edit_project_name, "厂区");
        click(editor, R.id.save);
        waitFor("the editor closed", editor::isFinishing);
        // The result code 1 is what the project list gets back after a save.
        assertEquals(1, shadowOf(editor).getResultCode());
        // Name and company are joined so that one assert checks both: the new name is stored, and
        // prj_own_company is still the user's compid.
        assertEquals("厂区/" + pref("compid"), backend.table("project").get(prj).getString("prj_name") + "/"
                + backend.table("project").get(prj).getString("prj_own_company"));
    }
}
