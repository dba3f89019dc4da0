/*
 * Robolectric tests that drive the profile screen, ForthActivity, of a signed-in user whose
 * profile shows the mobile number as the name. They cover the name, signature and password editors
 * and the avatar. Each test opens an editor from the profile, runs it as its own activity and
 * hands its result back with answer. It then checks the backend's user row, the stored preferences
 * or the started activities. A toast is awaited after each rejected input before the next attempt.
 */
package com.jaldanor.inspect.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.ChangePass;
import com.jaldanor.inspect.SelfInformation.Edit_sign;
import com.jaldanor.inspect.Util.PasswordDigest;
import com.jaldanor.inspect_simple.Selfinformation.Edit_Name;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Native graphics give real bitmaps, so decoding, compressing and measuring the avatar behave as
 * they would on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForthActivityTest extends AppTest {

    private ForthActivity profile() throws Exception {
        signedInPublisher("13800000001");
        ForthActivity forth = start(ForthActivity.class);
        // Waiting for the name means the profile has loaded its data before a test clicks
        // anything.
        waitFor("the stored name", () -> "13800000001".equals(text(forth, R.id.name)));
        return forth;
    }

    // Hands what the screen that closed set as its result back to the one that started it.
    private void answer(Activity caller, Intent request, Activity closed) {
        // Only the result of a finishing screen is handed back; a screen still open fails the test
        // here.
        ShadowActivity shadow = shadowOf(closed);
        assertTrue(closed.isFinishing());
        shadowOf(caller).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    private JSONObject user() {
        // The backend's user row, keyed by the uid that sign-in stored.
        return backend.table("user").get(pref("uid"));
    }

    @Test
    public void nameIsSavedAndShownAgain() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.edit_name);
        Intent request = started(Edit_Name.class);
        // The editor opens pre-filled with the current name.
        assertEquals("13800000001", request.getStringExtra("name"));
        Edit_Name edit = start(Edit_Name.class, request);
        click(edit, R.id.save);
        waitForToast("请先编辑昵称后再保存");
        // A space and an ampersand check that the name arrives intact through the server calls.
        type(edit, R.id.name, "张 & 三");
        click(edit, R.id.save);
        // The editor saves the name, and the profile saves it again with its answer.
        waitFor("the name saved", edit::isFinishing);
        answer(forth, request, edit);
        waitFor("the name stored", () -> served("Userapi/updateuinfo") == 2 && "张 & 三".equals(user().optString("nickname")));
        ForthActivity again = start(ForthActivity.class);
        waitFor("the name shown", () -> "张 & 三".equals(text(again, R.id.name)));
    }

    // The signature screen hands back its text under result code 1; the profile has no field
    // for it, and its request code 1 (the picture picker's) must not start a crop.
    @Test
    public void signatureIsHandedBackButNotTakenForAPicture() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.my_one);
        Intent request = started(Edit_sign.class);
        Edit_sign edit = start(Edit_sign.class, request);
        click(edit, R.id.save);
        waitForToast("请先编辑签名后再保存");
        type(edit, R.id.edit_sign, "认真巡检");
        click(edit, R.id.save);
        // The signature is read straight from the editor's result intent, before the result is
        // handed back.
        assertEquals("认真巡检", shadowOf(edit).getResultIntent().getStringExtra("sign"));
        answer(forth, request, edit);
        // Nothing started after the result means no crop screen was opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void passwordIsSavedAndLogsIn() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.my_two);
        ChangePass change = start(ChangePass.class, started(ChangePass.class));
        // A wrong old password is rejected against the stored digest even though the new pair
        // matches.
        type(change, R.id.old_pass, "wrong");
        type(change, R.id.new_pass, "pw9999");
        type(change, R.id.sure_pass, "pw9999");
        click(change, R.id.save);
        waitForToast("原密码错误");
        type(change, R.id.old_pass, "pw1234");
        type(change, R.id.sure_pass, "pw9998");
        click(change, R.id.save);
        waitForToast("两次输入的密码不一致");
        type(change, R.id.sure_pass, "pw9999");
        click(change, R.id.save);
        waitForToast("密码修改成功");
        assertTrue(change.isFinishing());
        // The preference holds the PBKDF2 digest of the new password for this mobile number.
        assertPref("password", PasswordDigest.of("13800000001", "pw9999"));
        // The server now accepts the new password, so the change also reached the backend.
        assertEquals("000000", api("Userapi/mobilelogin?mobile=13800000001&password=pw9999").getString("ret"));
    }

    // Where the cropped avatar can't be saved (a file has the app's folder name), the profile says so.
    @Test
    public void avatarThatCannotBeSavedIsReported() throws Exception {
        ForthActivity forth = profile();
        File folder = new File(Environment.getExternalStorageDirectory(), "Ainspect");
        // The profile may still be writing the avatar it fetched into the folder.
        waitFor("the folder taken", () -> {
            // Empties and removes the folder so a plain file can take its name. The avatar fetch
            // may create it again, which is why this step repeats until it holds.
            for (File file : folder.isDirectory() ? folder.listFiles() : new File[0]) {
                file.delete();
            }
            folder.delete();
            try {
                // createNewFile returns false when the file already exists, so isFile also accepts
                // a file made on an earlier pass.
                return folder.createNewFile() || folder.isFile();
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // A 30 by 20 bitmap goes through the pick and crop flow.
        pickAndCrop(forth, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        waitForToast("头像文件不存在");
    }

    @Test
    public void avatarIsCompressedUploadedAndShown() throws Exception {
        ForthActivity forth = profile();
        ImageView head = forth.findViewById(R.id.head_sculpture);
        click(forth, R.id.head_sculpture);
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // No picture picked: nothing happens.
        shadowOf(forth).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());

        avatarUploaded(forth);
        assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        byte[] uploaded;
        // Reads the uploaded avatar from the server, at the path stored in the user's uhead field.
        try (InputStream in = new URL(System.getProperty("inspect.server") + "/" + user().optString("uhead")).openStream()) {
            uploaded = in.readAllBytes();
        }

        // On a device without the local copy, the profile downloads it from the stand-in.
        File local = new File(Environment.getExternalStorageDirectory(), "Ainspect/Ainspect_head.jpg");
        // The upload also left a local copy at the path the profile screens use, and the delete
        // must succeed for the test to go on.
        assertTrue(local.delete());
        ForthActivity again = start(ForthActivity.class);
        ImageView shown = again.findViewById(R.id.head_sculpture);
        waitFor("the avatar shown", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 200);
        // The downloaded copy must match the server's file byte for byte.
        assertArrayEquals(uploaded, Files.readAllBytes(local.toPath()));
    }
}
