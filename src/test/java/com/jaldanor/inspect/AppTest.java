package com.jaldanor.inspect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.Util.GetSign;
import com.jaldanor.inspect.Util.HttpFunction;
import com.jaldanor.inspect.Util.PasswordDigest;
import com.jaldanor.stub.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app under Robolectric against a fresh backend stand-in, on a device that has a GPS
 * fix and an address for it. Screens are started as the app starts them: a click's intent is
 * taken from the started-activity queue and launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // The width of the whole picture the camera takes (its thumbnail is 64 wide).
    protected static final int PHOTO_WIDTH = 640;
    protected Backend backend;
    protected Application app;

    // The device's media store, which registers a file that the camera is to write (the platform
    // asks it for an app built for an older Android); it answers with the file itself.
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Echoes the path in arg back as a file Uri under EXTRA_STREAM. The other provider
            // methods answer nothing.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startDevice() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Fine location is granted up front, so screens can read the fix without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.65);
        fix.setLongitude(104.06);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality("成都市");
        address.setSubLocality("武侯区");
        address.setThoroughfare("天府大道");
        address.setAddressLine(0, "成都市武侯区天府大道1号");
        address.setPostalCode("610000");
        // addresses is static and outlives a test, so it is cleared before the single address is
        // added.
        DeviceGeocoder.addresses.clear();
        DeviceGeocoder.addresses.add(address);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Runs the main thread until the condition holds, while the network answers.
    protected void waitFor(String what, BooleanSupplier condition) {
        // The condition gets 10 seconds of wall time, because the backend answers on real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs main-thread work that background threads posted, then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short real pause lets network threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    // Waits for the app to start the given screen, and returns the intent it used.
    protected Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor("a start of " + type.getSimpleName(), () -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            // Intents for other screens are taken off the queue and dropped while searching. Later
            // calls can no longer see them.
            while (next[0] != null && !next[0].getComponent().getClassName().equals(type.getName())) {
                next[0] = shadowOf(app).getNextStartedActivity();
            }
            return next[0] != null;
        });
        return next[0];
    }

    // Waits for the app to start the given screen, and starts it.
    protected <T extends Activity> T follow(Class<T> type) {
        return start(type, started(type));
    }

    // Hands the finished screen's result back to the screen that started it with that intent, and
    // lets the caller's delayed reloads run.
    protected void returnResult(Activity from, Activity to, Intent started) {
        // Only a screen that has called finish has a result to hand back.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Advancing the clock 500 ms lets reloads that the receiver posted with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // Slides a list row left with a finger, as far as its delete button, then taps the button.
    protected void slideAndDelete(ListView list, int position) {
        // getChildAt counts from the first visible row, not from the adapter position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        float delete = row.findViewById(R.id.txtv_delete).getWidth();
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 5; step++) {
            // Moves in quarter-button steps, reaching 1.25 times the button width. With a
            // 200-pixel button, x goes to x-50, …, x-250. Overshooting must still leave the row
            // scrolled by exactly the button width.
            touch(list, MotionEvent.ACTION_MOVE, x - delete * step / 4, y);
        }
        touch(list, MotionEvent.ACTION_UP, x - delete * 5 / 4, y);
        assertEquals((int) delete, row.getScrollX());
        // Taps the middle of the revealed button, half its width in from the list's right edge.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - delete / 2, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - delete / 2, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Events from obtain are pooled, so each one is recycled once dispatched.
        event.recycle();
    }

    // Opens a picker by its right-hand icon once the screen has built its list (maybe on a thread
    // of its own), picks the row, and returns the picker's text.
    protected String pick(Activity screen, int id, String popupField, int position) {
        // Reads the screen's popup field and ListPopupWindow's private mItemClickListener and
        // mAdapter. It waits until the popup exists, can react to a click, and has a row at the
        // position.
        waitFor("the list of " + popupField, () -> ReflectionHelpers.getField(screen, popupField) != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(screen, popupField), "mItemClickListener") != null
                && ((ListAdapter) ReflectionHelpers.getField(ReflectionHelpers.getField(screen, popupField), "mAdapter")).getCount() > position);
        TextView field = screen.findViewById(id);
        // Only an UP is sent, at the field's rightmost pixel, where its right-hand icon sits.
        touch(field, MotionEvent.ACTION_UP, field.getWidth() - 1, 1);
        ListPopupWindow popup = ReflectionHelpers.getField(screen, popupField);
        assertTrue(popup.isShowing());
        popup.performItemClick(position);
        return field.getText().toString();
    }

    // Waits for the screen's location client to report the device's fix (kept in its static
    // mlocation).
    protected void locationFix(Activity screen) {
        waitFor("a location fix", () -> {
            try {
                // mlocation must be public and static. get(null) reads it without an instance. A
                // missing field fails the test rather than timing out.
                return screen.getClass().getField("mlocation").get(null) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    // An edition's invite page, once it has the device's place to send.
    protected <T extends Activity> T invitePage(Class<T> type) {
        T main = start(type);
        locationFix(main);
        return main;
    }

    // Signs in on a login screen of any edition.
    protected void logIn(Activity login, String mobile, String password) {
        locationFix(login);
        type(login, R.id.edit_phonenum, mobile);
        type(login, R.id.edit_password, password);
        click(login, R.id.login);
    }

    // An edition's home grid, reached from its start with the stored session.
    protected <T extends Activity> T home(Class<? extends Activity> start, Class<T> home, int items) {
        start(start);
        T first = follow(home);
        // The home grid must offer exactly the number of items the edition expects.
        assertEquals(items, ((GridView) first.findViewById(R.id.gridview)).getAdapter().getCount());
        return first;
    }

    // Home grid item i shows its label and opens its screen, with the record kind a list is to show.
    protected void opens(Activity first, int i, String label, Class<? extends Activity> screen, String record) {
        GridView grid = first.findViewById(R.id.gridview);
        TextView text = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_text);
        assertEquals(label, text.getText().toString());
        // A null view is passed, with id equal to the position.
        grid.performItemClick(null, i, i);
        assertEquals(record, started(screen).getStringExtra("record"));
    }

    // Answers the camera the screen started with a picture, as the camera app does: the whole
    // picture written where the screen asks, else only a small thumbnail.
    protected void photograph(Activity screen) {
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No EXTRA_OUTPUT gets a 64x48 thumbnail in the "data" extra. Otherwise a 640x480 JPEG
        // (PHOTO_WIDTH * 3 / 4 = 480) is written to the output path, and the result intent is
        // null.
        Bitmap picture = output == null ? Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_WIDTH * 3 / 4, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        if (output == null) {
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
            return;
        }
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    // The width of the picture the stand-in stores at the link.
    protected int storedWidth(String link) throws Exception {
        try (InputStream in = new URL(System.getProperty("inspect.server") + "/" + link).openStream()) {
            return BitmapFactory.decodeStream(in).getWidth();
        }
    }

    // Picks a 300x200 picture as the profile's avatar and crops it as the crop app does: the
    // profile uploads it, and the stand-in serves it back whole.
    protected void avatarUploaded(Activity profile) throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        pickAndCrop(profile, picture);

        JSONObject user = backend.table("user").get(pref("uid"));
        waitFor("the avatar stored", () -> user.has("uhead"));
        try (InputStream in = new URL(System.getProperty("inspect.server") + "/" + user.optString("uhead")).openStream()) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            // 300x200 means the stored avatar kept its full size and was not scaled or cut.
            assertTrue(stored.getWidth() == 300 && stored.getHeight() == 200);
        }
    }

    // Picks the picture from the gallery as the profile's avatar and crops it whole, as the crop
    // app does.
    protected void pickAndCrop(Activity profile, Bitmap picture) throws Exception {
        click(profile, R.id.head_sculpture);
        Intent pick = shadowOf(app).getNextStartedActivity();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        File output = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The crop is taken as the whole picture: the picked file is copied unchanged to where the
        // crop intent asked.
        Files.copy(picked.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Like the camera with an output, the crop answers with no data intent.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void waitForToast(String message) {
        waitFor("toast " + message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    // The last code that the stand-in "texted" to the mobile number.
    protected String textedCode(String mobile) {
        String code = null;
        // The pattern must match the whole log line. Later matches overwrite earlier ones, so the
        // newest code wins.
        Pattern pattern = Pattern.compile("SMS to " + mobile + ": .*code (\\d+)");
        // Holds the log's lock for the whole scan, while other threads may be logging answers.
        synchronized (backend.log) {
            for (String line : backend.log) {
                Matcher m = pattern.matcher(line);
                if (m.matches()) {
                    code = m.group(1);
                }
            }
        }
        assertNotNull("no code texted to " + mobile, code);
        return code;
    }

    // How many requests the stand-in has answered on the path (e.g. "Userapi/editdepart"), for
    // requests that a screen sends from a thread of its own without showing the answer.
    protected int served(String path) {
        int count = 0;
        synchronized (backend.log) {
            for (String line : backend.log) {
                // The trailing space keeps a path from also counting longer paths that start with
                // it.
                if (line.startsWith("/" + path + " ")) {
                    count++;
                }
            }
        }
        return count;
    }

    // Calls the stand-in's own endpoint, for what a test needs before its screens.
    protected JSONObject api(String pathAndQuery) throws Exception {
        return new JSONObject(new HttpFunction().HttpGet("http://api.example/" + pathAndQuery));
    }

    // Registers a publisher through the stand-in and signs them in on the device, as the
    // publisher login screen stores it.
    protected JSONObject signedInPublisher(String mobile) throws Exception {
        api("Userapi/getmobilecode?mobile=" + mobile);
        api("Userapi/mobilereg?mobile=" + mobile + "&password=pw1234&code=" + textedCode(mobile));
        return signIn(mobile, "pw1234");
    }

    protected JSONObject signIn(String mobile, String password) throws Exception {
        JSONObject user = api("Userapi/mobilelogin?mobile=" + mobile + "&password=" + password);
        String uid = user.getString("uid");
        // Writes the "dzh" keys the login screens store. sign is derived from utoken and uid, and
        // only a digest of the password is kept. commit writes synchronously, so screens started
        // next see the session.
        app.getSharedPreferences("dzh", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("utoken", user.getString("utoken"))
                .putString("sign", GetSign.dealsign(user.getString("utoken"), uid))
                .putString("user_role", user.getString("user_role"))
                .putString("compid", user.getString("companyid"))
                .putString("nickname", user.getString("nickname"))
                .putString("mobile", mobile).putString("password", PasswordDigest.of(mobile, password)).commit();
        return user;
    }

    // A publisher invites a member by mobile, then leaves the device; returns the invite code.
    protected String invite(String mobile) throws Exception {
        signedInPublisher("13800000001");
        JSONObject answer = api("Userapi/requestuser?uid=" + pref("uid") + "&sign=" + pref("sign")
                + "&nickname=worker&mobile=" + mobile);
        assertEquals("000000", answer.getString("ret"));
        // The publisher's session is wiped so the device is signed out. The code returned is the
        // newest one texted to the invited mobile.
        app.getSharedPreferences("dzh", 0).edit().clear().commit();
        return textedCode(mobile);
    }

    // An invited member sets a password by a texted code and signs in on the device, as the
    // executor login screen stores it.
    protected JSONObject signedInExecutor(String mobile) throws Exception {
        invite(mobile);
        api("Userapi/getmobilecode?mobile=" + mobile);
        // mobileforget sets the invited member's password from a freshly texted code.
        api("Userapi/mobileforget?mobile=" + mobile + "&code=" + textedCode(mobile) + "&newpass=pw1234");
        return signIn(mobile, "pw1234");
    }

    // The device's location service.
    protected ShadowLocationManager locations() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    // Whether some thread still runs code of the screen (one of its loaders, say).
    protected static boolean runsCodeOf(Class<?> screen) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Only classes nested in the screen (names after "$") count, so frames of the
                // screen class itself, as on the main thread, are ignored.
                if (frame.getClassName().startsWith(screen.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    // How many searches the lists have filtered (each logs "getok" with its rows).
    protected static int searched() {
        int count = 0;
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("Diary")) {
            // Only "Diary" log lines beginning "getok" are counted, one per filtered search.
            if (line.msg.startsWith("getok")) {
                count++;
            }
        }
        return count;
    }

    protected String pref(String key) {
        // A missing key reads as "", so unset and empty compare the same.
        return app.getSharedPreferences("dzh", Context.MODE_PRIVATE).getString(key, "");
    }

    protected void assertPref(String key, String value) {
        // The key is the failure message, so a mismatch names which preference differs.
        assertEquals(key, value, pref(key));
    }
}
