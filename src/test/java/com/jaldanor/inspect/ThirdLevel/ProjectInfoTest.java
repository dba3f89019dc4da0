/*
 * Tests the project list and its editors as a signed-in publisher. It covers adding and deleting
 * from the list, editing through the inspection-project editor, the stored fields after an edit,
 * and the no-network picture on three list screens. The list steps are checked on screen and in
 * the backend's "project" table. The public static names helper reads any list's rows through its
 * adapter and is also imported by the route and plan tests. The private add helper follows the
 * same steps for projects.
 */
package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.Activity.FirstActivity;
import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Inspcetion_Project;
import com.jaldanor.inspect.ForthLevel.Edit_Project;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;

public class ProjectInfoTest extends AppTest {

    // The names a list's rows show, top to bottom.
    public static String names(ListView list, int nameId) {
        // Each row is built by the adapter with no convertView, so rows outside the screen count
        // too; an empty adapter gives "", and two rows give "A,B" with no comma before the first.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(nameId)).getText());
        }
        return names.toString();
    }

    private void add(Project_Info list, String name) {
        // Same steps as the route helper: count the rows, add, fill, save, wait for one more row
        // and a finishing editor, then return the result.
        int before = backend.table("project").size();
        click(list, R.id.add);
        Intent intent = started(Edit_Project.class);
        Edit_Project editor = start(Edit_Project.class, intent);
        type(editor, R.id.edit_project_name, name);
        type(editor, R.id.edit_remarks, name + "说明");
        click(editor, R.id.save);
        waitFor("the project stored", () -> backend.table("project").size() == before + 1);
        waitFor("the editor closed", editor::isFinishing);
        returnResult(editor, list, intent);
    }

    @Test
    public void publisherAddsEditsAndDeletesProjects() throws Exception {
        signedInPublisher("13800000001");
        FirstActivity first = start(FirstActivity.class);
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Project_Info list = follow(Project_Info.class);

        click(list, R.id.add);
        Edit_Project empty = follow(Edit_Project.class);
        // Saving with no project name must show the name-required toast and keep the editor open.
        click(empty, R.id.save);
        waitForToast("请先编辑项目名称后再保存");
        assertFalse(empty.isFinishing());

        add(list, "一号工程");
        add(list, "二号工程");
        waitFor("two projects listed", () -> names(Project_Info.listView, R.id.name).equals("一号工程,二号工程"));

        // A tap on the first row must open Edit_Inspcetion_Project tagged EditTag, not the
        // Edit_Project used for adding.
        Project_Info.listView.performItemClick(Project_Info.listView.getChildAt(0), 0, 0);
        Intent intent = started(Edit_Inspcetion_Project.class);
        assertEquals(Project_Info.EditTag, intent.getStringExtra("tag"));
        Edit_Inspcetion_Project editor = start(Edit_Inspcetion_Project.class, intent);
        assertEquals("一号工程", text(editor, R.id.edit_project_name));
        type(editor, R.id.edit_project_name, "一号工程甲");
        click(editor, R.id.save);
        // The stored row is looked up by the prjid extra the list put on the intent, so the edit
        // must land on that project.
        waitFor("the edit stored", () -> backend.table("project").get(intent.getStringExtra("prjid"))
                .optString("prj_name").equals("一号工程甲"));
        waitFor("the editor closed", editor::isFinishing);
        returnResult(editor, list, intent);
        waitFor("the edit listed", () -> names(Project_Info.listView, R.id.name).equals("一号工程甲,二号工程"));

        // Sliding row 1 deletes 二号工程, leaving the edited project as the only row and table entry.
        slideAndDelete(Project_Info.listView, 1);
        waitFor("one project left", () -> names(Project_Info.listView, R.id.name).equals("一号工程甲"));
        assertEquals(1, backend.table("project").size());
        assertNull("the slide opened no editor", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anEditedProjectKeepsItsTextAndCompanyAndReturnsItsResult() throws Exception {
        signedInPublisher("13800000001");
        // The project is created with the publisher's own company id from the preferences, which
        // the edit must keep.
        String prj = api("Ctlapi/editproject?uid=" + pref("uid") + "&sign=" + pref("sign") + "&prjname=P&prjdesc=&prjhasdange=1&prjcompany="
                + pref("compid") + "&prjman=" + pref("uid")).getString("resid");
        // The intent carries the fields an edit needs, including prj_isyh "1", tagged EditTag.
        Edit_Inspcetion_Project editor = start(Edit_Inspcetion_Project.class, new Intent(app, Edit_Inspcetion_Project.class)
                .putExtra("tag", Project_Info.EditTag).putExtra("prjid", prj).putExtra("prj_name", "P").putExtra("prj_isyh", "1").putExtra("prj_desc", ""));
        type(editor, R.id.edit_project_name, "水 & 电");
        type(editor, R.id.edit_remarks, "1号楼 #2");
        click(editor, R.id.save);
        waitFor("the editor closed", editor::isFinishing);
        // A successful save must finish the editor with result code 1.
        assertEquals(1, shadowOf(editor).getResultCode());
        JSONObject stored = backend.table("project").get(prj);
        // Name, description and owning company are joined with slashes; the & and # must be stored
        // exactly as typed.
        assertEquals("水 & 电/1号楼 #2/" + pref("compid"), stored.getString("prj_name") + "/" + stored.getString("prj_desc") + "/" + stored.getString("prj_own_company"));
    }

    @Test
    public void offlineListsShowTheNoNetworkPicture() throws Exception {
        signedInPublisher("13800000001");
        // With no active network set, the screens started afterwards find no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Project_Info projects = start(Project_Info.class);
        // Project_Info hides its list and shows the nonet view, whose background must come from
        // the nonet drawable.
        assertEquals(View.GONE, Project_Info.listView.getVisibility());
        assertEquals(View.VISIBLE, projects.findViewById(R.id.nonet).getVisibility());
        assertEquals(R.drawable.nonet, shadowOf(projects.findViewById(R.id.nonet).getBackground()).getCreatedFromResId());

        // One intent holds a project id and a line id; new Intent(line) copies it so that the
        // route and point screens each get their own class.
        Intent line = new Intent().putExtra("prj_id", "1").putExtra("line_id", "1");
        Inspection_Route routes = start(Inspection_Route.class, new Intent(line).setClass(app, Inspection_Route.class));
        assertEquals(View.GONE, Inspection_Route.listView.getVisibility());
        // The route and point screens show the picture on a view with the id blank instead of
        // nonet.
        assertEquals(R.drawable.nonet, shadowOf(routes.findViewById(R.id.blank).getBackground()).getCreatedFromResId());
        Inspection_Point points = start(Inspection_Point.class, new Intent(line).setClass(app, Inspection_Point.class));
        assertEquals(View.GONE, Inspection_Point.list_point.getVisibility());
        assertEquals(R.drawable.nonet, shadowOf(points.findViewById(R.id.blank).getBackground()).getCreatedFromResId());
    }
}
