/*
 * Covers the settings screen of the complete edition: feedback, help, about, logout and the switch
 * to the simple edition. settings() signs in a publisher and stores the edition as "complete"
 * before anything reads it. It then opens the profile screen and follows its set button to the
 * settings screen, keeping the profile in a field. The tests use that field to check that logging
 * out or switching closes the profile too, not only the settings screen.
 */
package com.jaldanor.inspect.SelfInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jaldanor.inspect.Activity.ForthActivity;
import com.jaldanor.inspect.Activity.Main;
import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CSetTest extends AppTest {
    /**
     * Kept by settings() so tests can check that logging out or switching closes the profile
     * screen as well.
     */
    private ForthActivity profile;

    private CSet settings() throws Exception {
        signedInPublisher("13800000001");
        // Committed before the profile starts, so the settings screen sees "complete" as the
        // edition in use.
        app.getSharedPreferences("dzh", 0).edit().putString("version", "complete").commit();
        profile = start(ForthActivity.class);
        click(profile, R.id.set);
        return follow(CSet.class);
    }

    // Sharing finds no WeChat and the screen's listener does nothing with that; feedback has no
    // check of its own: what is typed is sent.
    @Test
    public void feedbackIsSentHelpAndAboutOpen() throws Exception {
        CSet set = settings();
        click(set, R.id.set_two);
        SuggestFeedBack feedback = follow(SuggestFeedBack.class);
        type(feedback, R.id.sug3, "巡检点太多 & 太远");
        click(feedback, R.id.submit);
        // Any feedback row matches if it has the typed text exactly and the signed-in uid.
        waitFor("the feedback stored", () -> backend.table("feedback").values().stream()
                .anyMatch(row -> row.optString("fdv").equals("巡检点太多 & 太远") && row.optString("uid").equals(pref("uid"))));

        click(set, R.id.set_three);
        UseHelper help = follow(UseHelper.class);
        click(help, R.id.back);
        // Help's back button closes it.
        assertTrue(help.isFinishing());
        click(set, R.id.set_four);
        follow(AboutUs.class);
    }

    @Test
    public void logoutClearsTheSessionButKeepsTheEdition() throws Exception {
        CSet set = settings();
        click(set, R.id.quit_text);
        // Logout empties uid, sign and user_role but leaves the stored edition.
        assertPref("uid", "");
        assertPref("sign", "");
        assertPref("user_role", "");
        assertPref("version", "complete");
        started(Main.class);
        // Logout opens the entry screen and closes both settings and profile.
        assertTrue(set.isFinishing());
        assertTrue(profile.isFinishing());
    }

    // The edition in use has no row; a switch asks first, and "cancel" keeps the edition.
    @Test
    public void switchToTheSimpleEdition() throws Exception {
        CSet set = settings();
        assertEquals(View.GONE, set.findViewById(R.id.change1).getVisibility());
        click(set, R.id.change3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否切换至简易版？", ((TextView) dialog.findViewById(R.id.whether)).getText().toString());
        // Denying closes the dialog and keeps the edition.
        dialog.findViewById(R.id.deny).performClick();
        assertFalse(dialog.isShowing());
        assertPref("version", "complete");

        click(set, R.id.change3);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        // Confirming stores "simple", starts the simple edition's main screen, and closes both
        // screens.
        assertPref("version", "simple");
        started(SimpleMainActivity.class);
        assertTrue(set.isFinishing());
        assertTrue(profile.isFinishing());
    }
}
