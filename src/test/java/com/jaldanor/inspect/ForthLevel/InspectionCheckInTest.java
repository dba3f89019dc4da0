/*
 * Runs an executor through the check-in screen and the photo screens it opens, against the test
 * backend. executorWithAPlan works through the API as a publisher to create a project, a line with
 * two points, a department and a plan for an invited executor. It then signs in as the executor
 * and keeps the first execution record in `record`. checkIn turns that record into the intent the
 * check-in screen opens with, and scenePhoto takes a scene photo from that screen. The tests check
 * in at both points, add and photograph a fixed item, save a scene photo with no location fix,
 * draw the line record, and save fixed items with URL-significant characters or after the point is
 * deleted. show looks for downloaded photos under external storage, which executorWithAPlan marks
 * as mounted.
 */
package com.jaldanor.inspect.ForthLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.FifthLevel.Deal_Fixed_Pnt;
import com.jaldanor.inspect.FifthLevel.Edit_Fixed_Pnt;
import com.jaldanor.inspect.FifthLevel.Edit_Scene_Photo;
import com.jaldanor.inspect.FifthLevel.Record_photo;
import com.jaldanor.inspect.FifthLevel.Records_Deal_Fixed_Pnt;
import com.jaldanor.inspect.FifthLevel.Scene_Photo;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.ThirdLevel.Inspection_Point;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;
import com.jaldanor.inspect_simple.Scan.Take_photo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** An executor runs a plan's route: checks in at its points, with scene and fixed-item photos. */
public class InspectionCheckInTest extends AppTest {
    /**
     * The first row of the executor's execution records. Every test calls executorWithAPlan first,
     * because checkIn and scenePhoto read it.
     */
    private JSONObject record;

    // A publisher's route of two points (配电房 with fixed items, 水泵房) and a plan that gives it
    // to an invited executor, who is signed in on the device with today's execution of it.
    private void executorWithAPlan() throws Exception {
        // show waits for photo files under the external storage directory, which needs storage
        // marked mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The executor signs in first only to get a uid. Signing in as the publisher next replaces
        // the uid and sign preferences the queries below use.
        String executor = signedInExecutor("13900000001").getString("uid");
        signIn("13800000001", "pw1234");
        // Built after the publisher's sign-in, so every creating call below runs as the publisher.
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=沿东墙&lineman=-1&mobile=&issort=1").getString("resid");
        // Both points share these parameters, at least one and at most three photos each, and
        // differ only in name, number and isstatic.
        String point = "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0";
        api("Ctlapi/editpoint?" + query + point + "&pntname=配电房&pntnum=1&isstatic=0");
        api("Ctlapi/editpoint?" + query + point + "&pntname=水泵房&pntnum=2&isstatic=1");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        // departid=1 relies on the department just created being the first one in a fresh backend.
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + executor);
        // The plan gives the line to department 1 and to the executor, from 08:00 to 17:00.
        api("Ctlapi/editplan?" + query + "&planname=东线日巡&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1&timerate="
                + "&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + executor + "&status=1&isdel=0");
        // Back as the executor. The record query has no pntid, and its first row is kept.
        signIn("13900000001", "pw1234");
        record = api("Ctlapi/getexecrecordbyid?uid=" + pref("uid") + "&sign=" + pref("sign")).getJSONArray("data").getJSONObject(0);
    }

    // Opens the check-in with the execution record, as the records list opens a record.
    private Inspection_Check_In checkIn(String point) throws Exception {
        // The extras come from the stored record's fields, with Tag set to "EditTag".
        Intent intent = new Intent(app, Inspection_Check_In.class).putExtra("Tag", "EditTag").putExtra("id", record.getString("id"))
                .putExtra("line_id", record.getString("line_id")).putExtra("line_name", record.getString("line_name"))
                .putExtra("op_date", record.getString("op_date"));
        Inspection_Check_In screen = start(Inspection_Check_In.class, intent);
        // The point name is filled in after the screen's own request returns. Waiting for a given
        // name checks which point the screen offers.
        waitFor("the point " + point, () -> text(screen, R.id.edit_point).equals(point));
        // Route and responsible person are joined so one assert checks both.
        assertEquals("东线 worker", text(screen, R.id.edit_inspectionroute) + " " + text(screen, R.id.edit_responsible_person));
        return screen;
    }

    // Taps a photo of the grid once it is downloaded, and returns the photo screen it opens.
    private ShowPhoto show(GridView grid, int position, String link) {
        // A photo is downloaded under "Ainspect/" in external storage, named by its link. A
        // non-empty file means the download wrote something.
        File local = new File(Environment.getExternalStorageDirectory(), "Ainspect/" + link);
        waitFor("the photo downloaded", () -> local.length() > 0);
        // The position is passed both as position and as row id.
        grid.performItemClick(null, position, position);
        ShowPhoto photo = follow(ShowPhoto.class);
        // The large image must hold a decoded bitmap, so the downloaded file was really read.
        assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.showbigphoto)).getDrawable()).getBitmap());
        return photo;
    }

    /**
     * Queries the execution record filtered by point id and returns one field of its first row,
     * i.e. what the server stored for that point.
     */
    private String entry(String pntid, String field) throws Exception {
        return api("Ctlapi/getexecrecordbyid?uid=" + pref("uid") + "&sign=" + pref("sign") + "&pntid=" + pntid)
                .getJSONArray("data").getJSONObject(0).getString(field);
    }

    // Takes a scene photo from the check-in's scene photos, as the executor does.
    private void scenePhoto(Inspection_Check_In checkIn, String desc) throws Exception {
        click(checkIn, R.id.locale_photo);
        Scene_Photo scene = follow(Scene_Photo.class);
        GridView grid = scene.findViewById(R.id.gridview);
        // The grid is expected to list as many photos as the whole xjphoto table holds. That holds
        // only while every stored scene photo belongs to this one record.
        int before = backend.table("xjphoto").size();
        waitFor("the photos listed", () -> grid.getAdapter().getCount() == before);
        click(scene, R.id.new_photo);
        // The capture intent is kept so that returnResult delivers the editor's result to the
        // scene screen for this request.
        Intent capturing = started(Edit_Scene_Photo.class);
        Edit_Scene_Photo edit = start(Edit_Scene_Photo.class, capturing);
        // Saving before any photo is taken is refused with a toast, and the editor stays open.
        click(edit, R.id.save);
        waitForToast("请先拍照后再保存提交");
        assertFalse(edit.isFinishing());
        click(edit, R.id.imageView1);
        photograph(edit);
        type(edit, R.id.edit_photo_desc, desc);
        // The save waits for a location with an address, so the stored photo carries one; a later
        // test reads it back as photo_addr.
        waitFor("a location fix", () -> !Edit_Scene_Photo.mlocation.getAddress().isEmpty());
        click(edit, R.id.save);
        waitFor("the scene photo stored", () -> backend.table("xjphoto").size() == before + 1);
        // Rows are keyed from "1" in order, so the new photo is keyed before + 1. It must belong
        // to the plan's execution record.
        assertEquals(record.optString("id"), backend.table("xjphoto").get("" + (before + 1)).getString("record_id"));
        // The upload is checked at its stored width, not only for being present.
        assertEquals(PHOTO_WIDTH, storedWidth(backend.table("xjphoto").get("" + (before + 1)).getString("photo_link")));
        returnResult(edit, scene, capturing);
        // After the result is returned, the scene screen lists one more photo.
        waitFor("the new photo listed", () -> grid.getAdapter().getCount() == before + 1);
    }

    @Test
    public void executorChecksInAtBothPointsWithADangerPhotographedAtTheSecond() throws Exception {
        executorWithAPlan();
        Inspection_Check_In first = checkIn("配电房");
        type(first, R.id.edit_remarks, "正常");
        click(first, R.id.save);
        waitFor("the first check-in closed", first::isFinishing);
        // Row "1" of execpnt is the first point's entry. isexeced "1" marks it checked in.
        waitFor("the first check-in stored", () -> backend.table("execpnt").get("1").optString("isexeced").equals("1"));

        // The next point still to check in comes first.
        Inspection_Check_In second = checkIn("水泵房");
        // Two photos go under the second point, the second with an empty description; they become
        // xjphoto rows 1 and 2.
        scenePhoto(second, "护栏松动");
        scenePhoto(second, "");
        // The remark contains '&' and must come back whole from the server.
        type(second, R.id.edit_remarks, "护栏松动 & 已拍照");
        click(second, R.id.save);
        waitFor("the second check-in stored", () -> backend.table("execpnt").get("2").optString("isexeced").equals("1"));
        // Each point's stored remark is read by its point id and joined in point order.
        assertEquals("正常 护栏松动 & 已拍照", entry("1", "exec_desc") + " " + entry("2", "exec_desc"));

        // With both points checked in, the screen opens on 配电房 again and shows its stored remark.
        Inspection_Check_In again = checkIn("配电房");
        assertEquals("正常", text(again, R.id.edit_remarks));
        click(again, R.id.locale_photo);
        Scene_Photo scene = follow(Scene_Photo.class);
        GridView grid = scene.findViewById(R.id.gridview);
        // Scene photos belong to the execution record, not to a point, so both taken at 水泵房 are
        // listed here too.
        waitFor("both photos", () -> grid.getAdapter().getCount() == 2);
        String address = backend.table("xjphoto").get("2").getString("photo_addr");
        assertFalse(address.isEmpty());
        // The second photo was saved with an empty description. Its detail screen shows the stored
        // address in the description field instead.
        assertEquals(address, text(show(grid, 1, backend.table("xjphoto").get("2").getString("photo_link")), R.id.photodesc));

        // A save the server refuses (the session ended) keeps the check-in open.
        app.getSharedPreferences("dzh", 0).edit().putString("sign", "0").commit();
        click(again, R.id.save);
        waitForToast("保存失败");
        // After the refused save, the screen is still there for another try.
        assertFalse(again.isFinishing());
    }

    @Test
    public void aFixedItemIsAddedAndItsPhotoTakenUploadedAndShown() throws Exception {
        executorWithAPlan();
        // Editing a point's fixed items needs the publisher's session.
        signIn("13800000001", "pw1234");
        Edit_Inspection_Point point = start(Edit_Inspection_Point.class,
                new Intent(app, Edit_Inspection_Point.class).putExtra("tag", "pnt_line").putExtra("pnt_id", "1"));
        // The fixed-items entry is shown only once the point has loaded, so clicking earlier could
        // miss it.
        waitFor("the point's fixed items entry", () -> point.findViewById(R.id.edit_deal_fixed).isShown());
        click(point, R.id.edit_deal_fixed);
        Deal_Fixed_Pnt items = follow(Deal_Fixed_Pnt.class);
        click(items, R.id.add);
        Intent adding = started(Edit_Fixed_Pnt.class);
        Edit_Fixed_Pnt add = start(Edit_Fixed_Pnt.class, adding);
        click(add, R.id.save);
        // A fixed item with no name is refused.
        waitForToast("请先编辑固定点名称后再保存");
        type(add, R.id.edit_fixed_name, "电表读数");
        click(add, R.id.wiperSwitch2);
        click(add, R.id.save);
        // The item is stored before the editor closes. Its result is then handed back so the list
        // reloads and shows it.
        waitFor("the fixed item stored", () -> backend.table("subpnt").size() == 1);
        waitFor("the editor closed", add::isFinishing);
        returnResult(add, items, adding);
        ListView list = items.findViewById(R.id.list_fixed_name);
        waitFor("the fixed item listed", () -> list.getAdapter().getCount() == 1);

        // Back as the executor, whose check-in screen for 配电房 lists the point's fixed items.
        signIn("13900000001", "pw1234");
        click(checkIn("配电房"), R.id.img_fixed_photo);
        Records_Deal_Fixed_Pnt fixed = follow(Records_Deal_Fixed_Pnt.class);
        ListView names = fixed.findViewById(R.id.list_fixed_name);
        waitFor("the point's fixed item", () -> names.getAdapter().getCount() == 1);
        names.performItemClick(null, 0, 0);
        Record_photo photos = follow(Record_photo.class);
        click(photos, R.id.new_photo);
        // As with scene photos, the intent is kept so the photo list receives this capture's
        // result.
        Intent taking = started(Take_photo.class);
        Take_photo take = start(Take_photo.class, taking);
        click(take, R.id.save);
        // Saving with no photo is refused here too.
        waitForToast("请先拍照后再保存提交");
        click(take, R.id.relay);
        photograph(take);
        type(take, R.id.edit_photo_desc, "读数1234");
        click(take, R.id.save);
        // The only staticphoto row has the key "1", and its record_photo link is what show
        // downloads.
        waitFor("the photo stored", () -> backend.table("staticphoto").size() == 1);
        returnResult(take, photos, taking);
        GridView grid = photos.findViewById(R.id.gridview);
        waitFor("the photo listed", () -> grid.getAdapter().getCount() == 1);
        assertEquals("读数1234", text(show(grid, 0, backend.table("staticphoto").get("1").getString("record_photo")), R.id.photodesc));
    }

    @Test
    public void aScenePhotoSavedBeforeAnyFixIsStoredAndTheScreenStopsLocatingOnceClosed() throws Exception {
        executorWithAPlan();
        // Clearing the GPS last known location means no fix is available when the screen saves.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The controller is kept, not only the activity, so the test can destroy the screen
        // afterwards.
        ActivityController<Edit_Scene_Photo> screen = Robolectric.buildActivity(Edit_Scene_Photo.class,
                new Intent(app, Edit_Scene_Photo.class).putExtra("recordid", record.getString("id"))).setup();
        click(screen.get(), R.id.imageView1);
        photograph(screen.get());
        click(screen.get(), R.id.save);
        // The photo is stored even though no location was ever found.
        waitFor("the scene photo stored", () -> backend.table("xjphoto").size() == 1);
        screen.destroy();
        // Destroying the screen must unregister every location listener it added.
        assertTrue(locations().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theLineRecordDrawsTheLinesPoints() throws Exception {
        executorWithAPlan();
        // prj_id "1" is the project created in executorWithAPlan.
        ListView rows = start(Record_line.class, new Intent(app, Record_line.class)
                .putExtra("line_id", record.getString("line_id")).putExtra("prj_id", "1")).findViewById(R.id.lv);
        // Both points fit in one row. Its first two cells show 1 and 2.
        waitFor("one row of two points drawn", () -> rows.getChildCount() == 1);
        assertEquals("1 2", ((TextView) rows.getChildAt(0).findViewById(R.id.one_iv1)).getText() + " "
                + ((TextView) rows.getChildAt(0).findViewById(R.id.one_iv2)).getText());
    }

    @Test
    public void aFixedItemKeepsItsNameAsTypedAndItsEditorStaysOpenWhenItsSaveFails() throws Exception {
        executorWithAPlan();
        signIn("13800000001", "pw1234");
        Edit_Fixed_Pnt add = start(Edit_Fixed_Pnt.class, new Intent(app, Edit_Fixed_Pnt.class)
                .putExtra("tag", Inspection_Point.AddTag).putExtra("pntid", "1"));
        // The name holds a space and '&', and the remark starts with '#'. All of these are
        // significant in URLs, and both must be stored exactly as typed.
        type(add, R.id.edit_fixed_name, "电表 A&B");
        type(add, R.id.edit_remarks, "#1 读数");
        click(add, R.id.save);
        waitFor("the fixed item stored", () -> backend.table("subpnt").size() == 1);
        JSONObject item = backend.table("subpnt").get("1");
        assertEquals("电表 A&B/#1 读数", item.getString("s_pnt_name") + "/" + item.getString("s_pnt_desc"));
        waitFor("the editor closed", add::isFinishing);

        // The point deleted meanwhile: the save fails, and the editor stays open.
        api("Ctlapi/editpoint?uid=" + pref("uid") + "&sign=" + pref("sign") + "&pntid=1&isdel=1");
        Edit_Fixed_Pnt again = start(Edit_Fixed_Pnt.class, new Intent(app, Edit_Fixed_Pnt.class)
                .putExtra("tag", Inspection_Point.AddTag).putExtra("pntid", "1"));
        type(again, R.id.edit_fixed_name, "水表");
        click(again, R.id.save);
        waitForToast("保存失败");
        // The failed save leaves the editor open.
        assertFalse(again.isFinishing());
    }
}
