/*
 * Walks a full simple-edition check-in. As publisher, the test builds a project, line, two points,
 * a department and a plan through the API. As executor, it then scans each point from the home
 * screen, takes scene photos and sends a note. The test sets the fields home and line before
 * scan() uses them, so scan() works only after that setup. Results are read from the execpnt and
 * xjphoto tables and from the records screens, down to a single photo.
 */
package com.jaldanor.inspect_simple.Scan;

import static com.jaldanor.inspect.Scan.ScanTest.frame;
import static com.jaldanor.inspect.Scan.ScanTest.surfaceShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.LoginAndRegister.SimpleMainActivity;
import com.jaldanor.inspect_simple.Table.FirstActivity;
import com.jaldanor.inspect_simple.Table.Inspection_Records;
import com.jaldanor.inspect_simple.Table.LineRecords;
import com.jaldanor.inspect_simple.Utils.GridToShowPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

// A simple-edition executor checks in by scanning each point's code and photographing the scene.
public class SimpleCheckInTest extends AppTest {
    /**
     * Set once the executor reaches home; scan() clicks its scan button.
     */
    private FirstActivity home;
    /**
     * The line id as returned by the API, padded to six digits in each scanned code.
     */
    private String line;

    // Scans the point's code from the home screen, and returns the check-in the scanner opens.
    private TakeScenePhoto scan(String point) throws Exception {
        click(home, R.id.scan);
        // The code names the point after "ID:" and ends with the line's six-digit id.
        surfaceShown(follow(ScanActivity.class)).invokePreviewCallback(frame("ID:" + point + " " + String.format("%06d", Integer.parseInt(line))));
        return follow(TakeScenePhoto.class);
    }

    // Answers the camera the screen started, as the camera app does: with a picture, or cancelled.
    private void camera(Activity screen, boolean picture) {
        // With picture true, photograph answers the camera; otherwise the test takes the started
        // capture intent itself and returns RESULT_CANCELED with no data.
        click(screen, R.id.new_photo);
        if (picture) {
            photograph(screen);
            return;
        }
        Intent camera = shadowOf(app).getNextStartedActivity();
        // The started activity must be the image capture, so the cancel answers the camera request
        // and not some other screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
    }

    /**
     * Joins the entry's isexeced flag and its note; after the first check-in, entry("1") gives "1
     * 正常".
     */
    private String entry(String id) throws Exception {
        JSONObject entry = backend.table("execpnt").get(id);
        return entry.getString("isexeced") + " " + entry.get("exec_desc");
    }

    @Test
    public void executorScansTwoPointsWithPhotosAndSeesThemInTheRecords() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String executor = signedInExecutor("13900000001").getString("uid");
        signIn("13800000001", "pw1234");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        // Point parameters shared by both points; isstatic is set separately on each point below.
        String point = "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0";
        api("Ctlapi/editpoint?" + query + point + "&pntname=配电房&pntnum=1&isstatic=1");
        api("Ctlapi/editpoint?" + query + point + "&pntname=水泵房&pntnum=2&isstatic=0");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + executor);
        api("Ctlapi/editplan?" + query + "&planname=东线日巡&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1&timerate="
                + "&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + executor + "&status=1&isdel=0");
        signIn("13900000001", "pw1234");
        start(SimpleMainActivity.class);
        home = follow(FirstActivity.class);

        // 配电房 is in order: one photo; a capture backed out of adds none.
        TakeScenePhoto first = scan("1");
        GridView taken = first.findViewById(R.id.gridview);
        camera(first, false);
        // The cancelled capture added nothing, so the grid still has no cells.
        assertEquals(0, taken.getAdapter().getCount());
        camera(first, true);
        assertEquals(1, taken.getAdapter().getCount());
        type(first, R.id.desc, "正常");
        click(first, R.id.next);
        // One xjphoto row for the one photo taken.
        waitFor("the first check-in and its photo", () -> backend.table("xjphoto").size() == 1);
        assertEquals("1 正常", entry("1"));

        // A danger at 水泵房, the fixed point: two photos.
        TakeScenePhoto second = scan("2");
        camera(second, true);
        camera(second, true);
        type(second, R.id.desc, "护栏松动");
        click(second, R.id.next);
        // Two more photos, so there are three rows in all.
        waitFor("the second check-in and its photos", () -> backend.table("xjphoto").size() == 3);
        assertEquals("1 护栏松动", entry("2"));

        // The records: today's run of the line, each point with its note and its scene photos.
        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Inspection_Records records = follow(Inspection_Records.class);
        ListView runs = records.findViewById(R.id.list_hidden_danger);
        // One run of the line, today's, is listed.
        waitFor("today's run listed", () -> runs.getChildCount() == 1);
        runs.performItemClick(runs.getChildAt(0), 0, 0);
        LineRecords run = follow(LineRecords.class);
        ListView points = run.findViewById(R.id.listpntrecord);
        waitFor("both points shown", () -> points.getChildCount() == 2);
        // Row 0 is 配电房 and row 1 is 水泵房, the point with two photos.
        View danger = points.getChildAt(1);
        assertEquals("配电房 正常", ((TextView) points.getChildAt(0).findViewById(R.id.editrecordname)).getText() + " "
                + ((TextView) points.getChildAt(0).findViewById(R.id.editrecorddesc)).getText());
        assertEquals("水泵房 护栏松动", ((TextView) danger.findViewById(R.id.editrecordname)).getText() + " "
                + ((TextView) danger.findViewById(R.id.editrecorddesc)).getText());
        danger.findViewById(R.id.relay9).performClick();
        GridToShowPhoto photos = follow(GridToShowPhoto.class);
        GridView grid = photos.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Row 3 of xjphoto is the second photo taken at the second point.
        String link = backend.table("xjphoto").get("3").getString("photo_link");
        File local = new File(Environment.getExternalStorageDirectory(), "Ainspect/" + link);
        waitFor("the photo downloaded", () -> local.length() > 0);
        // The stored photo keeps the width PHOTO_WIDTH.
        assertEquals(PHOTO_WIDTH, storedWidth(link));
        // Position 1 opens that second photo in the viewer.
        grid.performItemClick(null, 1, 1);
        ShowPhoto photo = follow(ShowPhoto.class);
        assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.showbigphoto)).getDrawable()).getBitmap());
    }
}
