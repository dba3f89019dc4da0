/*
 * Drives the launcher screen Main under Robolectric for three cases: an invite code, an empty code
 * and a role already stored. Each test starts Main through the package's launch intent and waits
 * for a location fix before typing or tapping. The first test also checks that the city reaches
 * the backend log, and that a second use of the same code is turned away to the password login.
 */
package com.jaldanor.inspect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;

import org.junit.Test;

public class MainTest extends AppTest {

    /**
     * Asserting that the launch intent resolves to Main makes any change of launcher class fail
     * here first.
     */
    private Main launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
        Main main = start(Main.class, launcher);
        // Waiting on the static Main.mlocation keeps the clicks from running before the screen has
        // a place to send.
        waitFor("a location fix", () -> Main.mlocation != null);
        return main;
    }

    @Test
    public void inviteCodeSignsTheMemberInOnce() throws Exception {
        String code = invite("13900000002");
        Main main = launch();
        assertEquals("邀请码登录", text(main, R.id.bp_invitee));
        type(main, R.id.bp_et, code);
        click(main, R.id.bp_invitee);
        LoginActivityexecu login = follow(LoginActivityexecu.class);
        assertTrue("the device's place is sent", backend.log.stream().anyMatch(
                line -> line.startsWith("/Userapi/reqcodelogin") && line.contains("city=成都市")));
        // The code's first use passes "first" as "1" to the executor login screen it opens.
        assertEquals("1", login.getIntent().getStringExtra("first"));
        assertTrue(pref("uid").length() > 0);
        assertTrue(main.isFinishing());

        // A second launch with the same code must not sign in again: a toast says the code is
        // used, and the password login screen opens instead.
        Main again = launch();
        type(again, R.id.bp_et, code);
        click(again, R.id.bp_invitee);
        waitForToast("邀请码已经使用，请使用密码登录");
        follow(LoginActivityexecu.class);
    }

    @Test
    public void emptyCodeIsRefusedAndCleared() throws Exception {
        // A publisher, who has no invite code, and an invited member exist.
        invite("13900000002");
        Main main = launch();
        click(main, R.id.bp_invitee);
        // With nothing typed, the sign-in is refused, the field is left empty and Main stays open
        // rather than finishing.
        waitForToast("登录失败，请重新输入邀请码");
        assertEquals("", ((EditText) main.findViewById(R.id.bp_et)).getText().toString());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void signedInUsersGoStraightToTheirTabs() {
        // The role is read from the "dzh" preferences with no sign-in screen involved: "1" leads
        // to tabs tagged "inviter" and "2" to tabs tagged "invitee".
        app.getSharedPreferences("dzh", 0).edit().putString("user_role", "1").commit();
        Main main = launch();
        assertEquals("inviter", started(TabChange.class).getStringExtra("Tag"));
        assertTrue(main.isFinishing());

        app.getSharedPreferences("dzh", 0).edit().putString("user_role", "2").commit();
        launch();
        assertEquals("invitee", started(TabChange.class).getStringExtra("Tag"));
    }
}
