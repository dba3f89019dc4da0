/*
 * Covers sign-up, password reset and login on the publisher screen LoginActivity and the executor
 * screen LoginActivityexecu. It checks the stored preferences, the role-based tab tag and that the
 * stored sign passes a server check. Further tests cover refused logins, a sign built from a long
 * token, the WeChat button, screens used before any location fix, and location listeners removed
 * on destroy.
 */
package com.jaldanor.inspect.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.LocationManager;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.DeviceGeocoder;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.GetSign;
import com.jaldanor.inspect.Util.PasswordDigest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class SignInTest extends AppTest {

    // The stored sign is accepted by a later call that checks it.
    private void assertSignAccepted() throws Exception {
        // requestuser needs a valid uid and sign, and "000000" in ret is the answer this check
        // expects for an accepted pair.
        assertEquals("000000", api("Userapi/requestuser?uid=" + pref("uid") + "&sign=" + pref("sign")
                + "&nickname=w&mobile=13600000009").getString("ret"));
    }

    @Test
    public void registerThenLogInAsPublisher() throws Exception {
        Main main = start(Main.class);
        click(main, R.id.bp_inviter);
        LoginActivity login = follow(LoginActivity.class);
        click(login, R.id.go_register);
        RegisterActivity register = follow(RegisterActivity.class);
        type(register, R.id.edit_phonenum, "13700000003");
        click(register, R.id.get_code);
        waitForToast("验证码已发往手机信息，请注意查看");
        type(register, R.id.edit_newpassword, "pw5678");
        // A code with an extra "9" appended cannot match the texted one, so registration must fail
        // before the real code is typed.
        type(register, R.id.edit_code, textedCode("13700000003") + "9");
        click(register, R.id.register);
        waitForToast("注册失败");
        type(register, R.id.edit_code, textedCode("13700000003"));
        click(register, R.id.register);
        waitForToast("注册成功");

        LoginActivity again = follow(LoginActivity.class);
        logIn(again, "13700000003", "pw5678");
        assertEquals("inviter", started(TabChange.class).getStringExtra("Tag"));
        assertTrue(again.isFinishing());
        assertPref("user_role", "1");
        assertPref("version", "complete");
        // The stored password is the digest of number and password together, not the password
        // itself.
        assertPref("password", PasswordDigest.of("13700000003", "pw5678"));
        assertSignAccepted();

        // A self-registered user is a publisher: the executor screen refuses them.
        logIn(start(LoginActivityexecu.class), "13700000003", "pw5678");
        waitForToast("发布者不可以用执行者身份登录");
    }

    // An invited member has no password until a reset by texted code sets one; the password and
    // the address are sent as they are, "&" and "#" included.
    @Test
    public void resetPasswordThenLogInAsExecutor() throws Exception {
        invite("13900000002");
        // The geocoder's first address gets a line containing "#", which in a URL would start a
        // fragment; the log check below expects it to reach the backend whole.
        ReflectionHelpers.<List<Address>>getStaticField(DeviceGeocoder.class, "addresses").get(0).setAddressLine(0, "成都市武侯区天府大道1号3#楼");
        LoginActivityexecu login = start(LoginActivityexecu.class);
        click(login, R.id.forget);
        ForgetPassword forget = follow(ForgetPassword.class);
        type(forget, R.id.edit_phonenum, "13900000002");
        click(forget, R.id.get_code);
        waitForToast("验证码已发往手机信息，请注意查看");
        // The new password holds spaces and "&" for the same reason, and it must still log in
        // afterwards.
        type(forget, R.id.newpass, "A & B 12");
        type(forget, R.id.edit_code, textedCode("13900000002") + "9");
        click(forget, R.id.ok);
        waitForToast("验证码错误");
        type(forget, R.id.edit_code, textedCode("13900000002"));
        click(forget, R.id.ok);
        waitForToast("密码已经重置，返回登录");
        assertTrue(forget.isFinishing());

        // The executor screen started before the reset is used again once ForgetPassword has
        // finished.
        logIn(login, "13900000002", "A & B 12");
        assertEquals("invitee", started(TabChange.class).getStringExtra("Tag"));
        assertPref("user_role", "2");
        assertSignAccepted();
        assertTrue(backend.log.stream().anyMatch(line -> line.startsWith("/Userapi/mobilelogin") && line.contains("addr=成都市武侯区天府大道1号3#楼")));

        logIn(start(LoginActivity.class), "13900000002", "A & B 12");
        waitForToast("执行者不可以用发布者身份登录");
    }

    @Test
    public void wrongPasswordAndUnknownNumberAreRefused() throws Exception {
        signedInPublisher("13800000001");
        // Clearing "dzh" signs the user out while the account stays in the backend, so the number
        // is known but no session is stored.
        app.getSharedPreferences("dzh", 0).edit().clear().commit();
        LoginActivity login = start(LoginActivity.class);
        logIn(login, "13800000001", "wrong");
        waitForToast("登陆失败,密码错误");
        logIn(login, "13800000009", "pw1234");
        waitForToast("登陆失败,用户不存在");
        // After both refusals no uid is stored and no screen was started.
        assertPref("uid", "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // A token of 8 characters or more is the key as it is.
    @Test
    public void longTokenGivesTheSignTheServerChecks() throws Exception {
        String uid = signedInPublisher("13800000001").getString("uid");
        // Twelve characters is over the eight of the rule above, and the stored sign is rebuilt
        // from this token with GetSign.dealsign, so the server check must agree with it.
        backend.table("user").get(uid).put("utoken", "0123456789ab");
        app.getSharedPreferences("dzh", 0).edit().putString("sign", GetSign.dealsign("0123456789ab", uid)).commit();
        assertSignAccepted();
    }

    @Test
    public void weChatButtonSaysWeChatIsNotInstalled() {
        click(start(LoginActivity.class), R.id.wx_login);
        waitForToast("未安装微信app");
        // Resetting the shadow's toasts means the next wait can only pass on a toast shown by the
        // executor screen.
        ShadowToast.reset();
        click(start(LoginActivityexecu.class), R.id.wx_login);
        waitForToast("未安装微信app");
    }

    // Without a fix yet, the screens send an empty place instead of crashing.
    @Test
    public void screensAnswerBeforeTheFirstFix() {
        // A null last known GPS location stands for a device with no fix yet.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        click(start(RegisterActivity.class), R.id.register);
        waitForToast("注册失败");
        click(start(LoginActivity.class), R.id.login);
        waitForToast("登陆失败,用户不存在");
        ShadowToast.reset();
        click(start(LoginActivityexecu.class), R.id.login);
        waitForToast("登陆失败,用户不存在");
        click(start(Main.class), R.id.bp_invitee);
        waitForToast("登录失败，请重新输入邀请码");
    }

    @Test
    public void closedScreensStopTheirLocationUpdates() {
        for (Class<? extends Activity> screen : Arrays.asList(Main.class, LoginActivity.class, LoginActivityexecu.class, RegisterActivity.class)) {
            // setup() takes each screen through create, start and resume before destroy;
            // afterwards no location listener may remain registered.
            Robolectric.buildActivity(screen).setup().destroy();
        }
        assertEquals(0, locations().getLocationUpdateListeners().size());
    }
}
