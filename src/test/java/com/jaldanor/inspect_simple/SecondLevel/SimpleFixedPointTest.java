/*
 * Checks that Edit_Fixed_Pnt closes only after the backend accepts a fixed item, and stays open
 * with a refusal toast once its point has been deleted. The test builds a project, a line and a
 * point through api calls and runs one add against the point. It then deletes the point and
 * repeats an add and an edit against it. editor starts the screen with the given extras, types the
 * same name each time and presses save, so only the extras differ between cases.
 */
package com.jaldanor.inspect_simple.SecondLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Table.Inspection_Point;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// The simple edition's editor of a point's fixed items.
public class SimpleFixedPointTest extends AppTest {

    private Edit_Fixed_Pnt editor(Intent intent) {
        // Sets the class on the caller's intent, so the extras the caller put there reach the
        // editor.
        Edit_Fixed_Pnt editor = start(Edit_Fixed_Pnt.class, intent.setClass(app, Edit_Fixed_Pnt.class));
        type(editor, R.id.edit_fixed_name, "仪表读数");
        click(editor, R.id.save);
        return editor;
    }

    @Test
    public void editorClosesOnlyOnceTheServerKeptTheItem() throws Exception {
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String prj = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + prj + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntname=东门&pntnum=1");
        // The point's id is the first key of the point table, which holds just the one row created
        // above.
        String point = backend.table("point").keySet().iterator().next();

        Edit_Fixed_Pnt add = editor(new Intent().putExtra("tag", Inspection_Point.AddTag).putExtra("pntid", point));
        waitFor("the editor closed", add::isFinishing);
        // Result code 0 is Activity.RESULT_CANCELED, so a successful add closes without reporting
        // RESULT_OK.
        assertEquals(0, shadowOf(add).getResultCode());
        assertEquals(1, backend.table("subpnt").size());

        // The point removed meanwhile: adding to it, or editing its item, is refused and the
        // editor stays open.
        api("Ctlapi/editpoint?" + query + "&pntid=" + point + "&isdel=1");
        Edit_Fixed_Pnt refused = editor(new Intent().putExtra("tag", Inspection_Point.AddTag).putExtra("pntid", point));
        waitForToast("保存失败");
        assertFalse(refused.isFinishing());
        // Clearing the toasts makes the next wait see the edit's own refusal rather than the one
        // from the refused add.
        ShadowToast.reset();
        Edit_Fixed_Pnt edit = editor(new Intent().putExtra("tag", Inspection_Point.EditTag).putExtra("pntid", point)
                .putExtra("subpntid", "1").putExtra("fixed_name", "仪表").putExtra("fixed_desc", "")
                .putExtra("must_input", "0").putExtra("must_photo", "0"));
        waitForToast("保存失败");
        assertFalse(edit.isFinishing());
    }
}
