/*
 * Exercises Inspection_Route and Inspection_Point, started directly with prj_id, prj_name, line_id
 * and line_name extras. Adding goes through the editor that the list starts: the test launches
 * that editor with the same intent, saves, waits for it to finish, and hands its result back with
 * returnResult, after which the list shows the new row. Both lists keep their ListView and data
 * array in static fields, which the test reads and clears between steps. Rows are deleted by
 * sliding them.
 */
package com.jaldanor.inspect_normal.NormalTable;

import static com.jaldanor.inspect.ThirdLevel.ProjectInfoTest.names;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Route;
import com.jaldanor.inspect.R;

import org.junit.Test;

// The normal edition's own route and point lists, with the editors they open (the complete
// edition's route editor, the shared point editor). Nothing starts these lists while the normal
// projects item opens the simple edition's Project_Info (its route list is the simple one), so
// they are started here with the extras a project screen gives.
public class NormalRoutesTest extends AppTest {

    @Test
    public void routeAndPointAddedListedAndDeleted() throws Exception {
        // The project comes from the API, so the route list has a real id to pass on to the
        // editor.
        signedInPublisher("13800000001");
        String prj = api("Ctlapi/editproject?uid=" + pref("uid") + "&sign=" + pref("sign")
                + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");

        // A project not yet saved has no id: the list asks for it first.
        Inspection_Route unsaved = start(Inspection_Route.class, new Intent(app, Inspection_Route.class).putExtra("prj_id", "").putExtra("prj_name", ""));
        click(unsaved, R.id.add);
        waitForToast("请先完善项目信息后再编辑路线信息");

        Inspection_Route routes = start(Inspection_Route.class, new Intent(app, Inspection_Route.class).putExtra("prj_id", prj).putExtra("prj_name", "厂区"));
        click(routes, R.id.add);
        Intent adding = started(Edit_Inspection_Route.class);
        // Adding is marked by the tag AddRouteTag and carries the project id.
        assertEquals("AddRouteTag " + prj, adding.getStringExtra("tag") + " " + adding.getStringExtra("prj_id"));
        Edit_Inspection_Route routeEditor = start(Edit_Inspection_Route.class, adding);
        type(routeEditor, R.id.edit_inspectionroutename, "东线");
        click(routeEditor, R.id.save);
        // A row in the line table shows that the save reached the backend before the editor's
        // closing is awaited.
        waitFor("the route stored", () -> backend.table("line").size() == 1);
        waitFor("the editor closed", routeEditor::isFinishing);
        // The editor's result goes back to the route list, which then lists the new route.
        returnResult(routeEditor, routes, adding);
        waitFor("the route listed", () -> names(Inspection_Route.listView, R.id.routing_name).equals("东线"));
        // Waits for a laid-out row, because getChildAt(0) is passed as the clicked view.
        waitFor("the row laid out", () -> Inspection_Route.listView.getChildCount() == 1);
        Inspection_Route.listView.performItemClick(Inspection_Route.listView.getChildAt(0), 0, 0);
        Intent editing = started(Edit_Inspection_Route.class);
        // The first route in the fresh backend has id 1; editing is marked by EditRouteTag, with
        // the line's id and name.
        assertEquals("EditRouteTag 1 东线", editing.getStringExtra("tag") + " " + editing.getStringExtra("line_id") + " " + editing.getStringExtra("line_name"));

        Inspection_Point points = start(Inspection_Point.class, new Intent(app, Inspection_Point.class)
                .putExtra("line_id", "1").putExtra("line_name", "东线").putExtra("prj_id", prj));
        click(points, R.id.add);
        Intent addingPoint = started(Edit_Inspection_Point.class);
        Edit_Inspection_Point pointEditor = start(Edit_Inspection_Point.class, addingPoint);
        type(pointEditor, R.id.edit_inspection_place, "配电房");
        type(pointEditor, R.id.edit_inspectionpointnum, "1");
        click(pointEditor, R.id.save);
        waitFor("the point stored", () -> backend.table("point").size() == 1);
        waitFor("the editor closed", pointEditor::isFinishing);
        returnResult(pointEditor, points, addingPoint);
        waitFor("the point listed", () -> Inspection_Point.list_point.getChildCount() == 1);
        // The row shows the place in routing_point_num and the number in Bound_route.
        assertEquals("配电房 1", names(Inspection_Point.list_point, R.id.routing_point_num) + " " + names(Inspection_Point.list_point, R.id.Bound_route));

        // Each delete goes through the row's slide action; the point is removed first, then the
        // route.
        slideAndDelete(Inspection_Point.list_point, 0);
        waitFor("no point listed", () -> Inspection_Point.list_point.getAdapter().getCount() == 0);
        slideAndDelete(Inspection_Route.listView, 0);
        waitFor("no route listed", () -> Inspection_Route.listView.getAdapter().getCount() == 0);
        // The route's deletion reached the backend, not only the list.
        assertEquals(0, backend.table("line").size());
    }

    // A search answered without rows (here the sign has expired) finds nothing in either list:
    // each keeps its row, and a tap opens that row.
    @Test
    public void searchAnsweredWithoutRowsKeepsTheRowShown() throws Exception {
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String prj = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + prj + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0&isstatic=1&pntname=配电房&pntnum=1");
        // Both arrays are static, so they are cleared here and the wait below sees this test's
        // loads rather than an earlier test's.
        Inspection_Route.ja = null;
        Inspection_Point.ja = null;
        Inspection_Route routes = start(Inspection_Route.class, new Intent(app, Inspection_Route.class).putExtra("prj_id", prj).putExtra("prj_name", "厂区"));
        Inspection_Point points = start(Inspection_Point.class, new Intent(app, Inspection_Point.class)
                .putExtra("line_id", line).putExtra("line_name", "东线").putExtra("prj_id", prj));
        // Each list holds its one row before the sign is changed.
        waitFor("both lists", () -> Inspection_Route.ja != null && Inspection_Route.ja.length() == 1
                && Inspection_Point.ja != null && Inspection_Point.ja.length() == 1);

        // The sign is changed only after both lists have loaded, so those loads are not affected.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "expired").commit();
        type(routes, R.id.search, "东");
        type(points, R.id.search, "配");
        waitFor("both searches answered", () -> searched() == 2);
        // A null view is enough here: the tap opens the row still held, identified by its
        // line_name extra.
        Inspection_Route.listView.performItemClick(null, 0, 0);
        assertEquals("东线", started(Edit_Inspection_Route.class).getStringExtra("line_name"));
        Inspection_Point.list_point.performItemClick(null, 0, 0);
        assertEquals("配电房", started(Edit_Inspection_Point.class).getStringExtra("pnt_name"));
    }
}
