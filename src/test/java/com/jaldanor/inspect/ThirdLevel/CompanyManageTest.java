/*
 * Checks the company screen for a signed-in publisher. Details written straight into the backend's
 * company row must show in its fields, and the session sign must stay out of the Diary log. The
 * editor, reached through the screen's edit button, must refuse to save until a name is typed.
 */
package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Company_Manage;
import com.jaldanor.inspect.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class CompanyManageTest extends AppTest {

    @Test
    public void companyPageShowsTheCompanyAndItsEditorChecksTheName() throws Exception {
        signedInPublisher("13800000001");
        // Registration names no company details; the stand-in holds these for the test.
        backend.table("company").get(pref("compid")).put("name", "成都巡检公司")
                .put("company_cert", "91510100MA6C").put("company_cman", "王五").put("company_phone", "02861234567");
        Company_Manage company = start(Company_Manage.class);
        waitFor("the company", () -> text(company, R.id.edit_department_name).equals("成都巡检公司"));
        assertEquals("91510100MA6C", text(company, R.id.edit_user_code));
        assertEquals("", text(company, R.id.edit_location));
        assertEquals("王五", text(company, R.id.edit_connect));
        assertEquals("02861234567", text(company, R.id.edit_connectnum));
        assertTrue(((CheckedTextView) company.findViewById(R.id.wiperSwitch1)).isChecked());
        // Every line logged under the Diary tag is checked, so a request URL printed with the
        // session sign would fail the test with that line as the message.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Diary")) {
            assertFalse(line.msg, line.msg.contains(pref("sign")));
        }

        click(company, R.id.edit);
        Edit_Company_Manage edit = follow(Edit_Company_Manage.class);
        CheckedTextView wiper = edit.findViewById(R.id.wiperSwitch1);
        // One tap leaves the switch checked, and the editor records "0" as the tag for that state.
        wiper.performClick();
        assertTrue(wiper.isChecked());
        assertEquals("0", wiper.getTag());
        // With the name field untouched, save only shows the toast and the editor stays open.
        // After a name is typed, the same button finishes the activity.
        click(edit, R.id.save);
        waitForToast("请先编辑公司名称后再保存");
        assertFalse(edit.isFinishing());
        type(edit, R.id.edit_department_name, "成都巡检有限公司");
        click(edit, R.id.save);
        assertTrue(edit.isFinishing());
    }
}
