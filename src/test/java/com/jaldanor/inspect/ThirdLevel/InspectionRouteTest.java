/*
 * Runs the inspection-route screens end to end for a signed-in publisher. Project P is created
 * through the API and opened from the project list, and its route list is then used to search,
 * add, open and delete routes. Each step is checked against both the list rows and the backend's
 * "line" table. The add helper works from a route list that is already showing: it fills and saves
 * the editor the list launched, waits for the stored row and the finishing editor, and then
 * returns the result to the list. The second test builds an editing intent by hand to check the
 * stored text and a save that fails.
 */
package com.jaldanor.inspect.ThirdLevel;

import static com.jaldanor.inspect.ThirdLevel.ProjectInfoTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Inspcetion_Project;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Route;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class InspectionRouteTest extends AppTest {

    private void add(Inspection_Route list, String name) {
        // The row count is taken before the click so the wait below is relative: with one route
        // stored, it waits for 2.
        int before = backend.table("line").size();
        click(list, R.id.add);
        Intent intent = started(Edit_Inspection_Route.class);
        // The editor is started from the intent the list launched, so it sees the same extras the
        // list put on it.
        Edit_Inspection_Route editor = start(Edit_Inspection_Route.class, intent);
        type(editor, R.id.edit_inspectionroutename, name);
        type(editor, R.id.edit_remarks, name + "说明");
        click(editor, R.id.save);
        // The table wait comes first and the isFinishing wait second, so the result is handed back
        // only after the route is stored and the editor is closing.
        waitFor("the route stored", () -> backend.table("line").size() == before + 1);
        waitFor("the editor closed", editor::isFinishing);
        // Passes the editor's result back to the list for the same launch intent; the caller
        // checks the list rows afterwards.
        returnResult(editor, list, intent);
    }

    @Test
    public void publisherAddsRoutesToAProjectAndDeletesOne() throws Exception {
        signedInPublisher("13800000001");
        // Creates project P through the API with the publisher as manager, so the project list has
        // exactly one row to tap.
        api("Ctlapi/editproject?uid=" + pref("uid") + "&sign=" + pref("sign") + "&prjname=P&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid"));
        Project_Info projects = start(Project_Info.class);
        // listView is read as a static field; the wait is on laid-out children because
        // performItemClick below needs a child view.
        waitFor("the project listed", () -> Project_Info.listView.getChildCount() == 1);
        Project_Info.listView.performItemClick(Project_Info.listView.getChildAt(0), 0, 0);
        Edit_Inspcetion_Project project = follow(Edit_Inspcetion_Project.class);
        click(project, R.id.item_ins_route);
        Inspection_Route list = follow(Inspection_Route.class);
        // No routes yet: the stand-in answers a search with no rows at all.
        type(list, R.id.search, "线");
        // searched() is expected to count the searches answered so far: 1 here and 2 after the
        // second search below.
        waitFor("the search answered", () -> searched() == 1);

        click(list, R.id.add);
        Edit_Inspection_Route empty = follow(Edit_Inspection_Route.class);
        // The new-route editor already shows the project's name P; saving it with no route name
        // must show the name-required toast and leave it open.
        assertEquals("P", text(empty, R.id.edit_project));
        click(empty, R.id.save);
        waitForToast("请先编辑路线名称后再保存");
        assertFalse(empty.isFinishing());
        // The responsible-person picker opens on its icon; it lists the departments' members.
        EditText man = empty.findViewById(R.id.edit_responsible_person);
        long now = SystemClock.uptimeMillis();
        // A touch-up 5 pixels in from the right edge and 5 from the top lands on the field's
        // trailing icon; the popup is read from the editor's private listPopupWindowMan field.
        man.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, man.getWidth() - 5, 5, 0));
        assertTrue(((ListPopupWindow) ReflectionHelpers.getField(empty, "listPopupWindowMan")).isShowing());

        add(list, "东线");
        add(list, "西线");
        // names joins the rows' routing_name texts with commas, so both routes must be listed in
        // the order they were added.
        waitFor("two routes listed", () -> names(Inspection_Route.listView, R.id.routing_name).equals("东线,西线"));
        // A search that matches nothing keeps the rows, and a tap opens the row shown.
        type(list, R.id.search, "南线");
        waitFor("the search answered", () -> searched() == 2);
        // The tap on position 1 is checked only through the launched intent's line_name extra; no
        // editor is started for it.
        Inspection_Route.listView.performItemClick(Inspection_Route.listView.getChildAt(1), 1, 1);
        assertEquals("西线", started(Edit_Inspection_Route.class).getStringExtra("line_name"));

        // Sliding row 0 deletes 东线, and both the list and the table must drop to one route.
        slideAndDelete(Inspection_Route.listView, 0);
        waitFor("one route left", () -> names(Inspection_Route.listView, R.id.routing_name).equals("西线"));
        assertEquals(1, backend.table("line").size());
    }

    @Test
    public void anEditedRouteKeepsItsTextAndManagerAndStaysOpenWhenItsSaveFails() throws Exception {
        signedInPublisher("13800000001");
        String signed = "uid=" + pref("uid") + "&sign=" + pref("sign");
        // resid in the API answer is the new project's id; it goes into the route and the editing
        // intent.
        String prj = api("Ctlapi/editproject?" + signed + "&prjname=P&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        // The publisher, in no department, is the route's manager.
        String line = api("Ctlapi/editline?" + signed + "&linename=L&linedesc=&lineman=" + pref("uid") + "&mobile=13800000001&prjid=" + prj + "&issort=1").getString("resid");
        // The intent carries the route's stored fields and the EditRouteTag tag, so the save is
        // checked as an update of route L looked up by its id.
        Intent editing = new Intent(app, Edit_Inspection_Route.class).putExtra("tag", Inspection_Route.EditRouteTag)
                .putExtra("prj_id", prj).putExtra("prj_name", "P").putExtra("line_id", line).putExtra("line_name", "L")
                .putExtra("line_man", pref("uid")).putExtra("mobile", "13800000001").putExtra("line_desc", "").putExtra("is_order", "1");
        Edit_Inspection_Route editor = start(Edit_Inspection_Route.class, editing);
        // The name and remarks contain a space, & and #, which have meaning in a query string; the
        // check below expects them stored exactly as typed.
        type(editor, R.id.edit_inspectionroutename, "东线 A&B");
        type(editor, R.id.edit_remarks, "2号门 #1");
        click(editor, R.id.save);
        waitFor("the editor closed", editor::isFinishing);
        JSONObject stored = backend.table("line").get(line);
        // Name, description and manager are joined with slashes so that one assertion compares all
        // three.
        assertEquals("东线 A&B/2号门 #1/" + pref("uid"), stored.getString("line_name") + "/" + stored.getString("line_desc") + "/" + stored.getString("line_man"));

        // The route deleted meanwhile: the save fails, and the editor stays open.
        Edit_Inspection_Route again = start(Edit_Inspection_Route.class, editing);
        // The route is deleted through the API after the editor has opened, so the editor still
        // holds its id when it saves.
        api("Ctlapi/editline?" + signed + "&lineid=" + line + "&isdel=1");
        click(again, R.id.save);
        waitForToast("保存失败");
        assertFalse(again.isFinishing());
    }
}
