/*
 * Drives the normal edition's profile screen as a signed-in executor. profile() signs in, opens
 * the profile from the home grid and waits for the stored name; every test then works on the
 * screen it returns. Results from the name editor are handed back through Robolectric's shadow
 * activity. The saved nickname and avatar are read back through user(), which fetches the
 * backend's user row keyed by the uid held in preferences.
 */
package com.jaldanor.inspect_normal.NormalTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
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

// The normal profile, from the home grid; its edit screens are the other editions' (their tests
// run them): here the name they return and the avatar are saved.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NormalProfileTest extends AppTest {

    /**
     * For this executor, position 3 of the home grid opens the profile. Waiting for "worker" lets
     * the screen's first load finish before any test clicks or sets a name, so the test does not
     * race that load.
     */
    private ForthActivity profile() throws Exception {
        signedInExecutor("13900000002");
        start(NormalMainActivity.class);
        NFirstActivity first = follow(NFirstActivity.class);
        ((GridView) first.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        ForthActivity forth = follow(ForthActivity.class);
        waitFor("the stored name", () -> "worker".equals(text(forth, R.id.name)));
        return forth;
    }

    /**
     * Fetches the row again on each call, so a lambda given to waitFor sees the latest stored
     * values rather than a snapshot.
     */
    private JSONObject user() {
        return backend.table("user").get(pref("uid"));
    }

    @Test
    public void nameIsSavedAndEditScreensOpen() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.edit_name);
        Intent request = started(Edit_Name.class);
        // The editor is opened with the name the profile currently shows.
        assertEquals("worker", request.getCharSequenceExtra("name").toString());
        // The new name comes back in the result data, and the profile shows it at once, before the
        // backend is known to have stored it.
        shadowOf(forth).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("name", "李四"));
        assertEquals("李四", text(forth, R.id.name));
        waitFor("the name stored", () -> "李四".equals(user().optString("nickname")));
        // A second profile instance loads its name from the backend, which proves the name was
        // stored and not only shown.
        ForthActivity again = start(ForthActivity.class);
        waitFor("the name shown", () -> "李四".equals(text(again, R.id.name)));
        assertEquals("the profile reloaded after the save", "李四", text(forth, R.id.name));

        // Leaving the name screen by its back arrow returns no data: nothing is sent.
        click(forth, R.id.edit_name);
        shadowOf(forth).receiveResult(started(Edit_Name.class), Activity.RESULT_CANCELED, null);
        assertEquals("李四", text(forth, R.id.name));

        // Each remaining entry starts one of the complete edition's screens; started() checks them
        // one after another, in click order.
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
        avatarUploaded(profile());
    }

    @Test
    public void nameWithAnAmpersandIsSavedWhole() throws Exception {
        ForthActivity forth = profile();
        click(forth, R.id.edit_name);
        // An unencoded "&" would split a query parameter, so the stored nickname must match the
        // whole string.
        shadowOf(forth).receiveResult(started(Edit_Name.class), Activity.RESULT_CANCELED, new Intent().putExtra("name", "A & B"));
        waitFor("the name stored", () -> "A & B".equals(user().optString("nickname")));
    }

    // With no folder to keep the cropped avatar in (a file holds its name), nothing is sent and
    // the profile says so.
    @Test
    public void avatarThatCannotBeSavedIsReported() throws Exception {
        ForthActivity forth = profile();
        // Empties and removes the Ainspect folder, then puts a plain file at the same path, so the
        // cropped image has no folder to be written into.
        File folder = new File(Environment.getExternalStorageDirectory(), "Ainspect");
        File[] inside = folder.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            inside[i].delete();
        }
        folder.delete();
        // createNewFile returns false when anything already exists at the path, so this also
        // confirms that the folder is gone.
        assertTrue(folder.createNewFile());
        pickAndCrop(forth, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));
        waitForToast("头像文件不存在");
        // An empty uhead shows that no avatar link reached the user row.
        assertEquals("", user().optString("uhead"));
    }
}
