package com.jaldanor.inspect_simple.Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;

import org.junit.Test;

// A simple-edition publisher keeps projects, their routes and the routes' points.
public class SimpleProjectTest extends AppTest {

    // The names a list's rows show, top to bottom.
    private static String names(ListView list, int nameId) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(nameId)).getText());
        }
        return names.toString();
    }

    // Starts the editor that the list started, lets the test fill it, saves, and hands the result
    // back to the list once the stand-in's table has the expected size and the editor closed.
    private <T extends Activity> void save(Activity list, Class<T> editorType, String table, int size, Fill<T> fill) {
        Intent intent = started(editorType);
        T editor = start(editorType, intent);
        fill.in(editor);
        click(editor, R.id.save);
        waitFor(table + " stored", () -> backend.table(table).size() == size);
        waitFor("the editor closed", editor::isFinishing);
        returnResult(editor, list, intent);
    }

    private interface Fill<T> {
        void in(T editor);
    }

    @Test
    public void publisherKeepsProjectsRoutesAndPoints() throws Exception {
        signedInPublisher("13800000001");
        start(SimpleMainActivity.class);
        FirstActivity home = follow(FirstActivity.class);
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Project_Info projects = follow(Project_Info.class);

        // A project without a name is not saved.
        click(projects, R.id.add);
        Edit_Project empty = follow(Edit_Project.class);
        click(empty, R.id.save);
        waitForToast("请先编辑项目名称后再保存");
        assertFalse(empty.isFinishing());

        click(projects, R.id.add);
        save(projects, Edit_Project.class, "project", 1, e -> type(e, R.id.edit_project_name, "一号工程"));
        click(projects, R.id.add);
        save(projects, Edit_Project.class, "project", 2, e -> type(e, R.id.edit_project_name, "二号工程"));
        waitFor("two projects listed", () -> names(Project_Info.listView, R.id.name).equals("一号工程,二号工程"));

        Project_Info.listView.performItemClick(Project_Info.listView.getChildAt(0), 0, 0);
        Intent editing = started(Edit_Project.class);
        assertEquals(Project_Info.EditTag, editing.getStringExtra("tag"));
        Edit_Project project = start(Edit_Project.class, editing);
        assertEquals("一号工程", text(project, R.id.edit_project_name));

        // The project's routes.
        click(project, R.id.item_ins_route);
        Inspection_Route routes = follow(Inspection_Route.class);
        click(routes, R.id.add);
        save(routes, Edit_Inspection_Route.class, "line", 1, e -> {
            assertEquals("一号工程", text(e, R.id.edit_project));
            type(e, R.id.edit_inspectionroutename, "东线");
        });
        waitFor("the route listed", () -> names(Inspection_Route.listView, R.id.routing_name).equals("东线"));

        // The route's points: six added, one edited.
        Inspection_Route.listView.performItemClick(Inspection_Route.listView.getChildAt(0), 0, 0);
        Intent routeIntent = started(Edit_Inspection_Route.class);
        Edit_Inspection_Route route = start(Edit_Inspection_Route.class, routeIntent);
        click(route, R.id.item_ins_point);
        Inspection_Point points = follow(Inspection_Point.class);
        for (int i = 1; i <= 6; i++) {
            String n = "" + i;
            click(points, R.id.add);
            save(points, Edit_Inspection_Point.class, "point", i, e -> {
                assertEquals("东线", text(e, R.id.inspectionroute));
                type(e, R.id.edit_inspection_place, "点" + n);
                type(e, R.id.edit_inspectionpointnum, n);
            });
            waitFor("point " + n + " listed", () -> names(Inspection_Point.list_point, R.id.routing_point_num).endsWith("点" + n));
        }
        Inspection_Point.list_point.performItemClick(Inspection_Point.list_point.getChildAt(0), 0, 0);
        save(points, Edit_Inspection_Point.class, "point", 6, e -> type(e, R.id.edit_inspection_place, "东门"));
        waitFor("six points listed", () -> names(Inspection_Point.list_point, R.id.routing_point_num).equals("东门,点2,点3,点4,点5,点6"));

        // The route made ordered, its editor draws the six points in two rows.
        click(route, R.id.wiperSwitch1);
        click(route, R.id.save);
        waitFor("the route ordered", () -> backend.table("line").get("1").optString("is_order").equals("0"));
        waitFor("the editor closed", route::isFinishing);
        returnResult(route, routes, routeIntent);
        waitFor("the route listed ordered", () -> names(Inspection_Route.listView, R.id.order).equals("有序"));
        Inspection_Route.listView.performItemClick(Inspection_Route.listView.getChildAt(0), 0, 0);
        Edit_Inspection_Route drawn = follow(Edit_Inspection_Route.class);
        ListView rows = drawn.findViewById(R.id.lv);
        waitFor("two rows drawn", () -> rows.getChildCount() == 2);
        assertEquals("6", ((TextView) rows.getChildAt(1).findViewById(R.id.two_iv5)).getText().toString());

        slideAndDelete(Inspection_Point.list_point, 1);
        waitFor("five points left", () -> names(Inspection_Point.list_point, R.id.routing_point_num).equals("东门,点3,点4,点5,点6"));
        assertEquals(5, backend.table("point").size());

        slideAndDelete(Inspection_Route.listView, 0);
        waitFor("the route deleted", () -> Inspection_Route.listView.getAdapter().getCount() == 0);
        assertEquals(0, backend.table("line").size());

        // Back in the project editor: a new name, then the other project deleted.
        type(project, R.id.edit_project_name, "一号工程甲");
        click(project, R.id.save);
        waitFor("the edit stored", () -> backend.table("project").get(editing.getStringExtra("prjid"))
                .optString("prj_name").equals("一号工程甲"));
        waitFor("the editor closed", project::isFinishing);
        returnResult(project, projects, editing);
        waitFor("the edit listed", () -> names(Project_Info.listView, R.id.name).equals("一号工程甲,二号工程"));
        slideAndDelete(Project_Info.listView, 1);
        waitFor("one project left", () -> names(Project_Info.listView, R.id.name).equals("一号工程甲"));
        assertEquals(1, backend.table("project").size());
    }
}
