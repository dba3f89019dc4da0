/*
 * Drives the simple edition's sign-in paths against the test backend: invite codes, publisher
 * registration and login, executor password reset and login, the shortcut taken for a stored role,
 * and the location handling these screens share. Each flow starts from invitePage or start, moves
 * forward with follow and started, and ends by checking preferences and backend rows.
 * assertSimpleSession then confirms the session by calling Userapi/getuinfo with the stored uid
 * and sign.
 */
package com.jaldanor.inspect_simple.LoginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Address;
import android.location.LocationManager;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.DeviceGeocoder;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.PasswordDigest;
import com.jaldanor.inspect_simple.Table.FirstActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

// The simple edition's sign-in screens: the same endpoints as the complete edition's, but each
// lands on the simple home grid and stores the edition as "simple".
public class SimpleSignInTest extends AppTest {

    // The stored session is simple's, and its sign is accepted by a call that checks it.
    private void assertSimpleSession(String role) throws Exception {
        assertPref("user_role", role);
        assertPref("version", "simple");
        assertEquals("000000", api("Userapi/getuinfo?uid=" + pref("uid") + "&sign=" + pref("sign")).getString("ret"));
    }

    @Test
    public void inviteCodeOpensTheExecutorLogin() throws Exception {
        // invite returns the code for this mobile; appending "9" produces a code that fails.
        String code = invite("13900000002");
        SimpleMainActivity main = invitePage(SimpleMainActivity.class);
        type(main, R.id.bp_et, code + "9");
        click(main, R.id.bp_invitee);
        waitForToast("登录失败，请重新输入邀请码");
        // A refused code is cleared from the field.
        assertEquals("", text(main, R.id.bp_et));

        type(main, R.id.bp_et, code);
        click(main, R.id.bp_invitee);
        started(Loginexec.class);
        // The invited executor is member 2 in the fresh backend.
        assertEquals("the member's uid is kept", "2", pref("uid"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerThenLogInAsPublisher() throws Exception {
        SimpleMainActivity main = invitePage(SimpleMainActivity.class);
        click(main, R.id.bp_inviter);
        Login login = follow(Login.class);
        click(login, R.id.go_register);
        Register register = follow(Register.class);
        type(register, R.id.edit_phonenum, "13700000003");
        click(register, R.id.get_code);
        waitForToast("验证码已发往手机信息，请注意查看");
        type(register, R.id.edit_newpassword, "A & B 12");
        // The texted code is spoiled with an extra "9" so that the failure path is tried first.
        type(register, R.id.edit_code, textedCode("13700000003") + "9");
        click(register, R.id.register);
        waitForToast("注册失败");
        type(register, R.id.edit_code, textedCode("13700000003"));
        click(register, R.id.register);
        waitForToast("注册成功");
        // The backend holds the password exactly as typed, spaces and "&" included.
        assertEquals("A & B 12", storedPassword("13700000003"));

        Login again = follow(Login.class);
        logIn(again, "13700000003", "A & B 12");
        started(FirstActivity.class);
        assertTrue(again.isFinishing());
        // Preferences hold PasswordDigest.of(mobile, password), not the password itself.
        assertPref("password", PasswordDigest.of("13700000003", "A & B 12"));
        assertTrue("the invite page closes", main.isFinishing());
        assertSimpleSession("1");

        // A publisher is refused by the executor screen.
        logIn(start(Loginexec.class), "13700000003", "A & B 12");
        waitForToast("发布者不可以用执行者身份登录");
    }

    // An invited member sets a password by a texted code, then signs in as executor; the password
    // and the address are sent as they are, "&" and "#" included.
    @Test
    public void resetPasswordThenLogInAsExecutor() throws Exception {
        invite("13900000002");
        // The device geocoder's first address gets a line containing "#", which the login later
        // sends as addr.
        ReflectionHelpers.<List<Address>>getStaticField(DeviceGeocoder.class, "addresses").get(0).setAddressLine(0, "成都市武侯区天府大道1号3#楼");
        click(invitePage(SimpleMainActivity.class), R.id.bp_execute);
        Loginexec login = follow(Loginexec.class);
        click(login, R.id.forget);
        ForgetPassword forget = follow(ForgetPassword.class);
        type(forget, R.id.edit_phonenum, "13900000002");
        click(forget, R.id.get_code);
        waitForToast("验证码已发往手机信息，请注意查看");
        type(forget, R.id.newpass, "A & B 12");
        click(forget, R.id.ok);
        waitForToast("请输入验证码");
        type(forget, R.id.edit_code, textedCode("13900000002"));
        click(forget, R.id.ok);
        waitForToast("密码已经重置，返回登录");
        assertTrue(forget.isFinishing());
        assertEquals("A & B 12", storedPassword("13900000002"));

        logIn(login, "13900000002", "wrong");
        waitForToast("登陆失败,密码错误");
        // A failed login leaves no uid stored.
        assertPref("uid", "");
        logIn(login, "13900000002", "A & B 12");
        // An executor lands on FirstActivity with the Tag extra "invitee".
        assertEquals("invitee", started(FirstActivity.class).getStringExtra("Tag"));
        assertPref("password", PasswordDigest.of("13900000002", "A & B 12"));
        assertSimpleSession("2");
        // The backend log shows the mobilelogin call with the address whole, so the "#" did not
        // cut the query short.
        assertTrue(backend.log.stream().anyMatch(line -> line.startsWith("/Userapi/mobilelogin") && line.contains("addr=成都市武侯区天府大道1号3#楼")));

        logIn(start(Login.class), "13900000002", "A & B 12");
        waitForToast("执行者不可以用发布者身份登录");
    }

    // A signed-in user of either role goes straight to the home grid.
    @Test
    public void signedInUsersGoStraightHome() {
        // Only user_role is set, and that alone is enough to skip the sign-in screens.
        for (String role : new String[] {"1", "2"}) {
            app.getSharedPreferences("dzh", 0).edit().putString("user_role", role).commit();
            SimpleMainActivity main = start(SimpleMainActivity.class);
            started(FirstActivity.class);
            assertTrue(main.isFinishing());
        }
    }

    /**
     * Finds the backend user by mobile; get() throws if no user has it.
     */
    private String storedPassword(String mobile) {
        return backend.table("user").values().stream().filter(user -> mobile.equals(user.optString("mobile")))
                .findFirst().get().optString("password");
    }

    // Without a fix yet, the screens send an empty place instead of crashing.
    @Test
    public void screensAnswerBeforeTheFirstFix() {
        // A null last known GPS location stands for no fix yet.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(start(Register.class), R.id.register);
        waitForToast("注册失败");
        click(start(Login.class), R.id.login);
        waitForToast("登陆失败,用户不存在");
        // The next screen shows the same toast text, so the earlier toast is cleared first, or the
        // wait could match it.
        ShadowToast.reset();
        click(start(Loginexec.class), R.id.login);
        waitForToast("登陆失败,用户不存在");
        click(start(SimpleMainActivity.class), R.id.bp_invitee);
        waitForToast("登录失败，请重新输入邀请码");
    }

    @Test
    public void closedScreensStopTheirLocationUpdates() {
        for (Class<? extends Activity> screen : Arrays.asList(SimpleMainActivity.class, Login.class, Loginexec.class, Register.class)) {
            // Each screen is set up and then destroyed; the assertion below requires that none
            // leaves a location listener behind.
            Robolectric.buildActivity(screen).setup().destroy();
        }
        assertEquals(0, locations().getLocationUpdateListeners().size());
    }
}
