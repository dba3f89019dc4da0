/*
 * Exercises the simple settings screen, Set: feedback, the help and about screens, logout, and the
 * switch to the complete edition. settings() signs a publisher in, stores simple as the edition in
 * the dzh preferences, and walks from SimpleMainActivity through the home grid and the profile's
 * set button. It keeps the home and profile screens in fields, so the logout and switch tests can
 * check that those screens finish as well.
 */
package com.jaldanor.inspect_simple.Selfinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldanor.inspect.Activity.Main;
import com.jaldanor.inspect.Activity.TabChange;
import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.AboutUs;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;
import com.jaldanor.inspect_simple.Table.FirstActivity;
import com.jaldanor.inspect_simple.Table.ForthActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// The simple settings: reached from the invite page through the home grid and the profile.
public class SetTest extends AppTest {
    private FirstActivity home;
    private ForthActivity profile;

    private Set settings() throws Exception {
        signedInPublisher("13800000001");
        // The edition is stored as simple before SimpleMainActivity starts; the logout test
        // expects this value to survive.
        app.getSharedPreferences("dzh", 0).edit().putString("version", "simple").commit();
        start(SimpleMainActivity.class);
        // Grid cell 3, the one SimpleHomeTest checks as the publisher's profile item, is clicked
        // next to reach ForthActivity.
        home = follow(FirstActivity.class);
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        profile = follow(ForthActivity.class);
        click(profile, R.id.set);
        return follow(Set.class);
    }

    @Test
    public void feedbackIsSentHelpAndAboutOpen() throws Exception {
        Set set = settings();
        click(set, R.id.set_two);
        SuggestFeedBack feedback = follow(SuggestFeedBack.class);
        type(feedback, R.id.sug3, "简易版很好用");
        click(feedback, R.id.submit);
        // The feedback table is searched for any row with the typed text and this user's uid,
        // since the new row's key is not known.
        waitFor("the feedback stored", () -> backend.table("feedback").values().stream()
                .anyMatch(row -> row.optString("fdv").equals("简易版很好用") && row.optString("uid").equals(pref("uid"))));
        // The help and about rows are clicked on set itself, so set must still take clicks after
        // the feedback screen has opened.
        click(set, R.id.set_three);
        follow(UseHelper.class);
        click(set, R.id.set_four);
        follow(AboutUs.class);
    }

    @Test
    public void logoutReturnsToTheInvitePageAndKeepsTheEdition() throws Exception {
        Set set = settings();
        click(set, R.id.quit_text);
        // Logout must clear uid and user_role but leave version as simple.
        assertPref("uid", "");
        assertPref("user_role", "");
        assertPref("version", "simple");
        SimpleMainActivity main = follow(SimpleMainActivity.class);
        assertFalse("the invite page stays", main.isFinishing());
        assertTrue(set.isFinishing());
        assertTrue(profile.isFinishing());
        assertTrue(home.isFinishing());
    }

    // The simple row is hidden; "cancel" keeps the edition; the complete edition opens Main,
    // which takes the stored session to its tabs.
    @Test
    public void switchToTheCompleteEdition() throws Exception {
        Set set = settings();
        // change1 is the row that offers the complete edition and opens the confirmation dialog.
        assertEquals(View.GONE, set.findViewById(R.id.change3).getVisibility());
        click(set, R.id.change1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否切换至完整版？", ((TextView) dialog.findViewById(R.id.whether)).getText().toString());
        // deny dismisses the dialog, and the stored version must stay simple.
        dialog.findViewById(R.id.deny).performClick();
        assertPref("version", "simple");

        click(set, R.id.change1);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        assertPref("version", "complete");
        // Main is only recorded as started here; it is launched by hand below with the recorded
        // intent.
        Intent main = started(Main.class);
        assertTrue(set.isFinishing());
        assertTrue(profile.isFinishing());
        assertTrue(home.isFinishing());
        start(Main.class, main);
        assertEquals("inviter", started(TabChange.class).getStringExtra("Tag"));
    }
}
