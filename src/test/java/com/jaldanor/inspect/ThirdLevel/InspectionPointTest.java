/*
 * Builds a project with one route through the API, then drives the point list reached from the
 * route editor. It covers an empty search, a save refused without a name, seven points added
 * through the editor, a no-match search, a rename and a swipe delete. It then checks how the route
 * editor lays out the six points left, and that the project editor lists the one point with a
 * danger description.
 */
package com.jaldanor.inspect.ThirdLevel;

import static com.jaldanor.inspect.ThirdLevel.ProjectInfoTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Inspcetion_Project;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Route;
import com.jaldanor.inspect.R;

import org.junit.Test;

public class InspectionPointTest extends AppTest {

    /**
     * Adds one point through the editor. It returns only after the backend holds one more point
     * row than before and the editor has finished, then hands the result to the list. Counting
     * from the size before keeps it correct when points already exist.
     */
    private void add(Inspection_Point list, String name, String num, String danger) {
        int before = backend.table("point").size();
        click(list, R.id.add);
        Intent intent = started(Edit_Inspection_Point.class);
        Edit_Inspection_Point editor = start(Edit_Inspection_Point.class, intent);
        type(editor, R.id.edit_inspection_place, name);
        type(editor, R.id.edit_inspectionpointnum, num);
        type(editor, R.id.edit_danger_decribtion, danger);
        click(editor, R.id.save);
        waitFor("the point stored", () -> backend.table("point").size() == before + 1);
        waitFor("the editor closed", editor::isFinishing);
        returnResult(editor, list, intent);
    }

    @Test
    public void publisherAddsEditsAndDeletesPoints() throws Exception {
        signedInPublisher("13800000001");
        String signed = "uid=" + pref("uid") + "&sign=" + pref("sign");
        // The project response's resid is the new project's id, passed to the route as prjid and
        // to the route list as prj_id.
        String prj = api("Ctlapi/editproject?" + signed + "&prjname=P&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        api("Ctlapi/editline?" + signed + "&linename=L&linedesc=&lineman=-1&mobile=&prjid=" + prj + "&issort=1");
        Intent routes = new Intent(app, Inspection_Route.class).putExtra("prj_id", prj).putExtra("prj_name", "P");
        Inspection_Route routeList = start(Inspection_Route.class, routes);
        // Child views are counted rather than adapter entries, because the click below needs the
        // row's drawn view.
        waitFor("the route listed", () -> Inspection_Route.listView.getChildCount() == 1);
        Inspection_Route.listView.performItemClick(Inspection_Route.listView.getChildAt(0), 0, 0);
        Edit_Inspection_Route route = follow(Edit_Inspection_Route.class);
        click(route, R.id.item_ins_point);
        Inspection_Point list = follow(Inspection_Point.class);
        // No points yet: the stand-in answers a search with no rows at all.
        type(list, R.id.search, "点");
        waitFor("the search answered", () -> searched() == 1);

        click(list, R.id.add);
        Edit_Inspection_Point empty = follow(Edit_Inspection_Point.class);
        // A new point's editor shows the name of its route, L.
        assertEquals("L", text(empty, R.id.inspectionroute));
        click(empty, R.id.save);
        waitForToast("请先编辑巡检点名称后再保存");
        assertFalse(empty.isFinishing());

        // Only point 1 gets a danger description, which makes it the one the project editor lists
        // later.
        for (int i = 1; i <= 7; i++) {
            add(list, "点" + i, "" + i, i == 1 ? "有坑" : "");
        }
        // names joins the row texts with commas, so the wait checks order as well as count.
        waitFor("seven points listed", () -> names(Inspection_Point.list_point, R.id.routing_point_num).equals("点1,点2,点3,点4,点5,点6,点7"));
        // A search that matches nothing keeps the rows, and the routes that add looks up are not
        // taken for them: a tap as the editor it opened is left opens the row shown.
        type(list, R.id.search, "北门");
        waitFor("the search answered", () -> searched() == 2);
        click(list, R.id.add);
        // The add tap's editor is answered with RESULT_CANCELED and a null intent.
        shadowOf(list).receiveResult(started(Edit_Inspection_Point.class), Activity.RESULT_CANCELED, null);
        Inspection_Point.list_point.performItemClick(Inspection_Point.list_point.getChildAt(0), 0, 0);
        assertEquals("点1", started(Edit_Inspection_Point.class).getStringExtra("pnt_name"));

        // Row 0 is opened again, this time to edit it. Its danger text 有坑 shows it is point 1.
        Inspection_Point.list_point.performItemClick(Inspection_Point.list_point.getChildAt(0), 0, 0);
        Intent intent = started(Edit_Inspection_Point.class);
        Edit_Inspection_Point editor = start(Edit_Inspection_Point.class, intent);
        assertEquals("有坑", text(editor, R.id.edit_danger_decribtion));
        type(editor, R.id.edit_inspection_place, "东门");
        click(editor, R.id.save);
        waitFor("the editor closed", editor::isFinishing);
        returnResult(editor, list, intent);
        // Position 1 after the rename is 点2, so deleting it leaves 东门 and 点3 to 点7, six points in
        // all.
        slideAndDelete(Inspection_Point.list_point, 1);
        waitFor("the points listed", () -> names(Inspection_Point.list_point, R.id.routing_point_num).equals("东门,点3,点4,点5,点6,点7"));

        // The route editor draws its six points in two rows, the second right to left.
        Inspection_Route.listView.performItemClick(Inspection_Route.listView.getChildAt(0), 0, 0);
        Edit_Inspection_Route drawn = follow(Edit_Inspection_Route.class);
        ListView rows = drawn.findViewById(R.id.lv);
        waitFor("two rows drawn", () -> rows.getChildCount() == 2);
        TextView sixth = rows.getChildAt(1).findViewById(R.id.two_iv5);
        assertEquals("6", sixth.getText().toString());
        // The cell shows 6, its place on the route, while the point behind it is 点7, because 点2
        // was deleted.
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.two_iv4).getVisibility());
        sixth.performClick();
        Edit_Inspection_Point opened = follow(Edit_Inspection_Point.class);
        waitFor("point 7 shown", () -> text(opened, R.id.edit_inspection_place).equals("点7") && text(opened, R.id.inspectionroute).equals("L"));

        // The project editor lists the points that have a danger description.
        Project_Info projects = start(Project_Info.class);
        waitFor("the project listed", () -> Project_Info.listView.getChildCount() == 1);
        Project_Info.listView.performItemClick(Project_Info.listView.getChildAt(0), 0, 0);
        Edit_Inspcetion_Project project = follow(Edit_Inspcetion_Project.class);
        // Switching on shows the editor's danger grid. Only 东门, the renamed point 1, has a danger
        // description.
        click(project, R.id.wiperSwitch1);
        GridView dangers = project.findViewById(R.id.gridView_check);
        waitFor("the danger point listed", () -> dangers.getChildCount() == 1);
        assertEquals("东门", ((TextView) dangers.getChildAt(0).findViewById(R.id.check_text)).getText().toString());
        // Tapping the danger cell opens that point's editor with the description typed at the
        // start.
        dangers.performItemClick(dangers.getChildAt(0), 0, 0);
        Edit_Inspection_Point danger = follow(Edit_Inspection_Point.class);
        waitFor("the danger point shown", () -> text(danger, R.id.edit_danger_decribtion).equals("有坑"));
    }
}
