/*
 * Drives the simple edition's fixed-item photo list, its scene list adapter and its check-in
 * screen, reading results straight from the backend tables. Before each test, todaysRun signs a
 * publisher in and uses api calls to build a project, a line with one fixed point that takes one
 * to three photos, a department and a plan from 08:00 to 17:00. It then calls getexecrecordbyid.
 * takePhoto adds one photo through Take_photo and hands its result back to the list, and desc
 * reads a grid cell's text once that text has been filled. The line id kept in a field is what the
 * check-in test encodes into its scan result.
 */
package com.jaldanor.inspect_simple.Scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_simple.Adapter.Adapter_scene;
import com.jaldanor.inspect_simple.Utils.GridToShowPhoto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

// A simple-edition publisher photographs a point's fixed item and checks in at the point of
// today's run of a line.
public class SimpleFixedPhotoTest extends AppTest {
    /**
     * Id of the line built in todaysRun; the check-in test zero-pads it to six digits for its scan
     * result.
     */
    private String line;

    @Before
    public void todaysRun() throws Exception {
        // External storage is reported as mounted before any screen starts, since the first test
        // expects the photo to be kept under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        // The point is created with isstatic=1, minphoto=1 and maxphoto=3; its fixed-item photos
        // are the ones Record_photo lists in the first test.
        api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0&pntname=配电房&pntnum=1&isstatic=1");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        api("Ctlapi/editplan?" + query + "&planname=东线日巡&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1&timerate="
                + "&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + pref("uid") + "&status=1&isdel=0");
        api("Ctlapi/getexecrecordbyid?" + query);
    }

    // Photographs the fixed item from its photo list, describes it and saves; the list reloads.
    private void takePhoto(Record_photo list, String desc) throws Exception {
        click(list, R.id.new_photo);
        Intent taking = started(Take_photo.class);
        Take_photo take = start(Take_photo.class, taking);
        click(take, R.id.relay);
        photograph(take);
        type(take, R.id.edit_photo_desc, desc);
        // The row count is read before saving, so the wait below needs exactly one new staticphoto
        // row, e.g. 0 before the first photo and 1 after it.
        int stored = backend.table("staticphoto").size();
        click(take, R.id.save);
        waitFor("the photo stored", () -> backend.table("staticphoto").size() == stored + 1);
        // Hands Take_photo's result, with the intent that started it, back to the list, as the
        // system would for an activity started for a result.
        returnResult(take, list, taking);
    }

    // The description a grid cell shows once its photo is looked up.
    private String desc(GridView grid, int position) {
        // Builds a fresh view for the position outside the grid's own layout; its description
        // arrives later, so the wait below polls the text until it is non-empty.
        TextView desc = grid.getAdapter().getView(position, null, grid).findViewById(R.id.desc);
        waitFor("cell " + position + " described", () -> desc.getText().length() > 0);
        return desc.getText().toString();
    }

    // Lets the main thread and the network run for a while.
    private void pause() {
        // A deadline one second ahead; waitFor only returns once the clock passes it, e.g. called
        // at t ms it returns after t+1000.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void fixedItemPhotosAreUploadedWholeListedAndShownFromTheDevice() throws Exception {
        // Each extra uses id 1, for the record, the point and the static point, matching the first
        // rows the setup and the photo saves create.
        Record_photo list = start(Record_photo.class, new Intent(app, Record_photo.class)
                .putExtra("recordid", "1").putExtra("pnt_id", "1").putExtra("stpntid", "1"));
        GridView grid = list.findViewById(R.id.gridview);
        takePhoto(list, "仪表正常");
        // The first staticphoto row holds the stored photo's link, which also names the file kept
        // on the device below.
        String link = backend.table("staticphoto").get("1").getString("record_photo");
        // The stored image must be PHOTO_WIDTH wide, which is how the test tells that the photo
        // was uploaded whole.
        assertEquals(PHOTO_WIDTH, storedWidth(link));
        waitFor("the photo listed", () -> grid.getAdapter().getCount() == 1);
        assertEquals("仪表正常", desc(grid, 0));

        takePhoto(list, "阀门关闭");
        waitFor("both photos listed", () -> grid.getAdapter().getCount() == 2);
        // The second photo lands at position 1, so the grid must list photos in the order they
        // were taken.
        assertEquals("阀门关闭", desc(grid, 1));

        // The photo kept on the device is shown as it is, not fetched again.
        File local = new File(Environment.getExternalStorageDirectory(), "Ainspect/" + link);
        waitFor("the photo kept on the device", () -> local.length() > 0);
        pause();
        // The kept file is overwritten with bytes no camera produces; if the viewer fetched the
        // photo again and rewrote the file, the comparison at the end would fail.
        byte[] kept = "kept".getBytes();
        Files.write(local.toPath(), kept);
        // The viewer gets a JSON array holding the first staticphoto row, with the tag fix.
        JSONArray show = new JSONArray().put(backend.table("staticphoto").get("1"));
        GridToShowPhoto photos = start(GridToShowPhoto.class, new Intent(app, GridToShowPhoto.class)
                .putExtra("tag", "fix").putExtra("show", show.toString()));
        GridView shown = photos.findViewById(R.id.gridview);
        // Builds cell 0 directly, so its image load starts without a layout pass.
        shown.getAdapter().getView(0, null, shown);
        pause();
        assertArrayEquals(kept, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void sceneListShowsTheRowsLastSet() throws Exception {
        // Started without extras: only its grid view is used, with a new Adapter_scene set in
        // place of any adapter the screen set itself.
        Record_photo screen = start(Record_photo.class, new Intent(app, Record_photo.class));
        GridView grid = screen.findViewById(R.id.gridview);
        Adapter_scene adapter = new Adapter_scene(screen);
        grid.setAdapter(adapter);
        // Each setRecordPhoto call must replace the rows; after the second call cell 0 shows the
        // second row's photo_addr, not the first's.
        adapter.setRecordPhoto(new JSONArray().put(new JSONObject().put("photo_link", "xjphoto/1.jpg").put("photo_addr", "东门")));
        assertEquals("东门", desc(grid, 0));
        adapter.setRecordPhoto(new JSONArray().put(new JSONObject().put("photo_link", "xjphoto/2.jpg").put("photo_addr", "西门")));
        assertEquals("西门", desc(grid, 0));
    }

    @Test
    public void checkInKeepsADescriptionWithAnAmpersand() throws Exception {
        TakeScenePhoto checkIn = start(TakeScenePhoto.class, new Intent(app, TakeScenePhoto.class)
                .putExtra("result", "ID:1 " + String.format("%06d", Integer.parseInt(line))));
        // An ampersand would split a query parameter if sent unencoded, so the stored exec_desc
        // must keep the whole text.
        type(checkIn, R.id.desc, "门 & 窗 正常");
        click(checkIn, R.id.next);
        // isexeced turning to 1 on execpnt row 1 marks the check-in as stored; exec_desc is only
        // read after that.
        waitFor("the check-in stored", () -> backend.table("execpnt").get("1").optString("isexeced").equals("1"));
        assertEquals("门 & 窗 正常", backend.table("execpnt").get("1").getString("exec_desc"));
    }
}
