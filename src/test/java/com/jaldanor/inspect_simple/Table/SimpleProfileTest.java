/*
 * Runs ForthActivity, the simple profile, which profile() reaches through SimpleMainActivity and
 * the home grid before waiting for the stored name. The tests save a nickname through Edit_Name
 * and hand its result back by hand, then check that the sign, password and phone rows open their
 * screens. They also upload an avatar through AppTest's avatarUploaded and check that an empty
 * crop is not sent. A last test checks that a name the server refuses keeps Edit_Name open with no
 * result.
 */
package com.jaldanor.inspect_simple.Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.ChangePass;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;
import com.jaldanor.inspect_simple.Selfinformation.Bound_Pho;
import com.jaldanor.inspect_simple.Selfinformation.Edit_Name;
import com.jaldanor.inspect_simple.Selfinformation.Edit_sign;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

// The simple profile: its own screen, with the edit screens the complete profile's tests run.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleProfileTest extends AppTest {

    private ForthActivity profile() throws Exception {
        signedInPublisher("13800000001");
        start(SimpleMainActivity.class);
        FirstActivity first = follow(FirstActivity.class);
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        // Reached through grid cell 3, the profile item.
        ForthActivity forth = follow(ForthActivity.class);
        // Waits until the name field shows 13800000001, the number the publisher signed in with.
        waitFor("the stored name", () -> "13800000001".equals(text(forth, R.id.name)));
        return forth;
    }

    private JSONObject user() {
        // The backend user row keyed by the stored uid.
        return backend.table("user").get(pref("uid"));
    }

    @Test
    public void nameIsSavedAndShownAgain() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.edit_name);
        Intent request = started(Edit_Name.class);
        Edit_Name edit = start(Edit_Name.class, request);
        // An empty name is refused locally with this toast before any request.
        click(edit, R.id.save);
        waitForToast("请先编辑昵称后再保存");
        // The ampersand checks that the name reaches the server as one value rather than being
        // split.
        type(edit, R.id.name, "李 & 四");
        click(edit, R.id.save);
        waitFor("the name saved", edit::isFinishing);
        // The result is passed back by hand: the editor's result code and intent go to forth as if
        // the system had delivered them.
        shadowOf(forth).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("李 & 四", text(forth, R.id.name));
        waitFor("the name stored", () -> "李 & 四".equals(user().optString("nickname")));
        // A fresh ForthActivity must load the new name from the backend, since the result was
        // handed only to the first one.
        ForthActivity again = start(ForthActivity.class);
        waitFor("the name shown", () -> "李 & 四".equals(text(again, R.id.name)));

        click(forth, R.id.my_one);
        started(Edit_sign.class);
        click(forth, R.id.my_two);
        started(ChangePass.class);
        click(forth, R.id.my_three);
        started(Bound_Pho.class);
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        avatarUploaded(profile());
    }

    @Test
    public void emptyCropIsNotUploaded() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.head_sculpture);
        // The first activity started by the avatar click gets a file Uri for picked.jpg in the
        // cache directory as its answer.
        Intent pick = shadowOf(app).getNextStartedActivity();
        shadowOf(forth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "picked.jpg"))));
        // The crop app answers OK but leaves its output file empty.
        shadowOf(forth).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The crop that follows returns OK with a null intent.
        waitForToast("头像文件不存在");
        // No request to updateuinfo may have been served, so the avatar was never sent.
        assertEquals(0, served("Userapi/updateuinfo"));
    }

    // A name the server refuses is not passed back as saved.
    @Test
    public void refusedNameKeepsTheEditOpen() throws Exception {
        signedInPublisher("13800000001");
        // The stored sign is overwritten with "0", which is what makes the backend refuse this
        // save.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "0").commit();
        Edit_Name edit = start(Edit_Name.class);
        type(edit, R.id.name, "李四");
        click(edit, R.id.save);
        waitForToast("保存失败");
        assertFalse(edit.isFinishing());
        // No result intent is set, so a caller would get no new name back.
        assertNull(shadowOf(edit).getResultIntent());
    }
}
