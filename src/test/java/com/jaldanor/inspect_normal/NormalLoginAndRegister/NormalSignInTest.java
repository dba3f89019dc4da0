/*
 * Signs in through the normal start screen twice: as an invited executor and as a newly registered
 * publisher. Each test checks that the sign-in lands on the normal home and leaves a working
 * session. assertNormalSession checks the stored role and edition and asks the server for the
 * user's info with the stored uid and sign.
 */
package com.jaldanor.inspect_normal.NormalLoginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalTable.NFirstActivity;
import com.jaldanor.inspect_simple.LoginAndRegister.Login;
import com.jaldanor.inspect_simple.LoginAndRegister.Loginexec;
import com.jaldanor.inspect_simple.LoginAndRegister.Register;

import org.junit.Test;

// The normal start signs in through the simple edition's screens (SimpleSignInTest), which are
// handed the edition ("version") and then store it as "normal" and land on the normal home.
public class NormalSignInTest extends AppTest {

    private void assertNormalSession(String role) throws Exception {
        assertPref("user_role", role);
        assertPref("version", "normal");
        // A ret of "000000" from getuinfo is the success answer expected here; the executor test
        // passes role "2" and the publisher test "1".
        assertEquals("000000", api("Userapi/getuinfo?uid=" + pref("uid") + "&sign=" + pref("sign")).getString("ret"));
    }

    @Test
    public void inviteCodeThenExecutorLogin() throws Exception {
        // invite returns the code for that phone number, which is typed on the start screen.
        String code = invite("13900000002");
        NormalMainActivity main = invitePage(NormalMainActivity.class);
        type(main, R.id.bp_et, code);
        click(main, R.id.bp_invitee);
        Loginexec login = follow(Loginexec.class);
        assertEquals("normal", login.getIntent().getStringExtra("version"));
        api("Userapi/getmobilecode?mobile=13900000002");
        // The password is set through mobileforget with the code texted to the number, so logIn
        // has a password to use.
        api("Userapi/mobileforget?mobile=13900000002&code=" + textedCode("13900000002") + "&newpass=pw1234");
        logIn(login, "13900000002", "pw1234");
        started(NFirstActivity.class);
        // The login screen must be finishing once the normal home has started.
        assertTrue(login.isFinishing());
        assertNormalSession("2");
    }

    @Test
    public void registerThenPublisherLogin() throws Exception {
        NormalMainActivity main = invitePage(NormalMainActivity.class);
        click(main, R.id.bp_inviter);
        Login login = follow(Login.class);
        click(login, R.id.go_register);
        Register register = follow(Register.class);
        type(register, R.id.edit_phonenum, "13700000003");
        click(register, R.id.get_code);
        waitForToast("验证码已发往手机信息，请注意查看");
        type(register, R.id.edit_newpassword, "pw5678");
        // The code is read after get_code's toast, so it is the one just texted to that number.
        type(register, R.id.edit_code, textedCode("13700000003"));
        click(register, R.id.register);
        waitForToast("注册成功");

        logIn(follow(Login.class), "13700000003", "pw5678");
        started(NFirstActivity.class);
        // The publisher path goes through Login and Register, yet the start screen must still be
        // closing once the home starts.
        assertTrue("the invite page closes", main.isFinishing());
        assertNormalSession("1");
    }
}
