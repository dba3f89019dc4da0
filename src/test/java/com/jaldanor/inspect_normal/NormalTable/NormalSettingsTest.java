/*
 * Checks the settings screen reached from the normal profile, and the switch into this edition
 * from CSet. settings() signs in a publisher, marks the stored edition as normal, and walks from
 * the home grid to the profile and then to CSet. It keeps the two earlier screens in fields, so
 * that the logout test can check they finished.
 */
package com.jaldanor.inspect_normal.NormalTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.CSet;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// The normal profile's settings are the complete edition's (CSetTest): logout leaves no normal
// screen of the session behind; the complete edition's settings switch to this edition.
public class NormalSettingsTest extends AppTest {
    private NFirstActivity first;
    private ForthActivity profile;

    /**
     * For this publisher, position 4 of the home grid opens the profile.
     */
    private CSet settings() throws Exception {
        signedInPublisher("13800000001");
        // With the version already normal, the switch into this edition (change2) is hidden, as
        // asserted below.
        app.getSharedPreferences("dzh", 0).edit().putString("version", "normal").commit();
        start(NormalMainActivity.class);
        first = follow(NFirstActivity.class);
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
        profile = follow(ForthActivity.class);
        click(profile, R.id.set);
        return follow(CSet.class);
    }

    @Test
    public void logoutReturnsToTheNormalStart() throws Exception {
        CSet set = settings();
        assertEquals(View.GONE, set.findViewById(R.id.change2).getVisibility());
        click(set, R.id.quit_text);
        // Logout clears the uid and role but keeps the edition, so the next start is the normal
        // one.
        assertPref("uid", "");
        assertPref("user_role", "");
        assertPref("version", "normal");
        started(NormalMainActivity.class);
        assertTrue(set.isFinishing());
        assertTrue(profile.isFinishing());
        assertTrue(first.isFinishing());
    }

    // From the complete edition's settings: the normal start, which goes home with the session.
    @Test
    public void switchFromTheCompleteEdition() throws Exception {
        signedInPublisher("13800000001");
        app.getSharedPreferences("dzh", 0).edit().putString("version", "complete").commit();
        CSet set = start(CSet.class);
        click(set, R.id.change2);
        // The switch asks for confirmation in a dialog, and its sure button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
        assertPref("version", "normal");
        // With a session present, NormalMainActivity passes straight on to NFirstActivity.
        follow(NormalMainActivity.class);
        started(NFirstActivity.class);
    }
}
