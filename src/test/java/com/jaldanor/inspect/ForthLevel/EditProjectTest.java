package com.jaldanor.inspect.ForthLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Project_Info;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The danger points of a new project, kept in the project editor. */
public class EditProjectTest extends AppTest {

    private String cell(GridView grid) {
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.check_text)).getText().toString();
    }

    @Test
    public void publisherAddsADangerPointToANewProjectAndDealsWithIt() throws Exception {
        signedInPublisher("13800000001");
        Project_Info projects = start(Project_Info.class);
        click(projects, R.id.add);
        Edit_Project editor = start(Edit_Project.class, started(Edit_Project.class));
        type(editor, R.id.edit_project_name, "厂区");
        click(editor, R.id.add_danger);
        waitFor("the project stored", () -> ReflectionHelpers.getField(editor, "resid") != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        waitForToast("隐患点名称不能为空");
        ((TextView) dialog.findViewById(R.id.edit_danger_name)).setText("东墙护栏");
        ((TextView) dialog.findViewById(R.id.edit_danger_describtion)).setText("松动");
        dialog.findViewById(R.id.sure).performClick();
        GridView grid = editor.findViewById(R.id.gridView_check);
        waitFor("the danger point listed", () -> grid.getAdapter().getCount() == 1);
        assertEquals("东墙护栏", cell(grid));

        // Tapping it shows its record; the publisher notes that it was dealt with.
        grid.performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("松动", ((TextView) edit.findViewById(R.id.edit_danger_describtion)).getText().toString());
        ((TextView) edit.findViewById(R.id.edit_danger_describtion)).setText("已加固");
        edit.findViewById(R.id.sure).performClick();
        waitFor("the danger point edited", () -> backend.table("dange").get("1").optString("yh_desc").equals("已加固"));
        assertEquals(1, backend.table("dange").size());
        assertTrue(backend.table("project").containsKey(backend.table("dange").get("1").getString("prj_id")));
    }
}
