package com.jaldanor.inspect_normal.NormalTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.SelfInformation.Bound_Pho;
import com.jaldanor.inspect.SelfInformation.CSet;
import com.jaldanor.inspect.SelfInformation.ChangePass;
import com.jaldanor.inspect.SelfInformation.Edit_sign;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;
import com.jaldanor.inspect_simple.Selfinformation.Edit_Name;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// The normal profile, from the home grid; its edit screens are the other editions' (their tests
// run them): here the name they return and the avatar are saved.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalProfileTest extends AppTest {

    private ForthActivity profile() throws Exception {
        signedInExecutor("13900000002");
        start(NormalMainActivity.class);
        NFirstActivity first = follow(NFirstActivity.class);
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        ForthActivity forth = follow(ForthActivity.class);
        waitFor("the stored name", () -> "worker".equals(text(forth, R.id.name)));
        return forth;
    }

    private JSONObject user() {
        return backend.table("user").get(pref("uid"));
    }

    @Test
    public void nameIsSavedAndEditScreensOpen() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.edit_name);
        Intent request = started(Edit_Name.class);
        assertEquals("worker", request.getCharSequenceExtra("name").toString());
        shadowOf(forth).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("name", "李四"));
        assertEquals("李四", text(forth, R.id.name));
        waitFor("the name stored", () -> "李四".equals(user().optString("nickname")));
        ForthActivity again = start(ForthActivity.class);
        waitFor("the name shown", () -> "李四".equals(text(again, R.id.name)));
        assertEquals("the profile reloaded after the save", "李四", text(forth, R.id.name));

        // Leaving the name screen by its back arrow returns no data: nothing is sent.
        click(forth, R.id.edit_name);
        shadowOf(forth).receiveResult(started(Edit_Name.class), Activity.RESULT_CANCELED, null);
        assertEquals("李四", text(forth, R.id.name));

        click(forth, R.id.my_one);
        started(Edit_sign.class);
        click(forth, R.id.my_two);
        started(ChangePass.class);
        click(forth, R.id.my_three);
        started(Bound_Pho.class);
        click(forth, R.id.set);
        started(CSet.class);
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.head_sculpture);
        Intent pick = shadowOf(app).getNextStartedActivity();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(forth).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(picked.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(forth).receiveResult(crop, Activity.RESULT_OK, null);

        waitFor("the avatar stored", () -> user().has("uhead"));
        try (InputStream in = new URL(System.getProperty("inspect.server") + "/" + user().optString("uhead")).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertTrue(stored.getWidth() == 300 && stored.getHeight() == 200);
        }
    }
}
