/*
 * Covers the normal edition's inspection records from both ends. The first test builds a project,
 * line, two points, a department and a plan through api(...) as publisher. It then checks in at a
 * point as executor and follows the record down to its points and one photo. The other tests open
 * the list of runs still to do directly and check its search. Setup calls fill the backend tables
 * that the screens later read, and signIn switches the session held in preferences between the
 * steps.
 */
package com.jaldanor.inspect_normal.NormalTable;

import static com.jaldanor.inspect.Scan.ScanTest.frame;
import static com.jaldanor.inspect.Scan.ScanTest.surfaceShown;
import static com.jaldanor.inspect.ThirdLevel.ProjectInfoTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect_normal.NormalLoginAndRegister.NormalMainActivity;
import com.jaldanor.inspect_normal.NormalUtils.GridToShowPhoto;
import com.jaldanor.inspect_simple.Scan.ScanActivity;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;
import com.jaldanor.inspect_simple.Scan.TakeScenePhoto;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

// An executor scans the first of two points from the normal home, checks in there with a scene
// photo (the simple edition's scanner and TakeScenePhoto), and sees it in the normal records.
public class NormalRecordsTest extends AppTest {

    @Test
    public void scanningAPointChecksInWithAPhotoSeenInTheRecords() throws Exception {
        // The scene photo and its downloaded copy live on external storage, so the storage must
        // read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The executor is created first and its uid kept for the department and the plan; the
        // publisher then signs in to build the data.
        String executor = signedInExecutor("13900000001").getString("uid");
        signIn("13800000001", "pw1234");
        // Every management call carries the signed-in publisher's uid and sign from preferences.
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        // Query tail shared by both points; only the name and number differ in the two calls
        // below.
        String point = "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0&isstatic=1";
        api("Ctlapi/editpoint?" + query + point + "&pntname=配电房&pntnum=1");
        // Hard-coded id of the first point created, which the scanned code below relies on.
        String first = "1";
        api("Ctlapi/editpoint?" + query + point + "&pntname=水泵房&pntnum=2");
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        // Department 1, created just above, receives the executor, and the plan names both the
        // department and the executor.
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + executor);
        api("Ctlapi/editplan?" + query + "&planname=东线日巡&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1&timerate="
                + "&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + executor + "&status=1&isdel=0");

        // The session goes back to the executor before the app is launched.
        signIn("13900000001", "pw1234");
        start(NormalMainActivity.class);
        NFirstActivity home = follow(NFirstActivity.class);
        click(home, R.id.scan);
        // The code names the point after "ID:" and ends with the line's six-digit id.
        surfaceShown(follow(ScanActivity.class)).invokePreviewCallback(frame("ID:" + first + " " + String.format("%06d", Integer.parseInt(line))));
        TakeScenePhoto checkIn = follow(TakeScenePhoto.class);
        click(checkIn, R.id.new_photo);
        photograph(checkIn);
        type(checkIn, R.id.desc, "正常");
        click(checkIn, R.id.next);
        // A single xjphoto row means the one photo was uploaded with the check-in.
        waitFor("the check-in and its photo", () -> backend.table("xjphoto").size() == 1);
        // The backend's own view of the executor's record; its op_date is compared below with what
        // the list hands on.
        JSONObject record = api("Ctlapi/getexecrecordbyid?uid=" + pref("uid") + "&sign=" + pref("sign")).getJSONArray("data").getJSONObject(0);

        ((GridView) home.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Inspection_Records records = follow(Inspection_Records.class);
        ListView list = records.findViewById(R.id.list_hidden_danger);
        waitFor("the record listed", () -> list.getAdapter() != null && names(list, R.id.recordname).equals("东线"));
        assertEquals("worker", names(list, R.id.excuteman));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap only builds the intent; started() checks it, and the screen is launched with
        // that same intent further down.
        Intent opening = started(LineRecords.class);
        // The list passes the record's op_date on unchanged.
        assertEquals(record.getString("op_date"), opening.getStringExtra("op_date"));

        // Each point of the record in its row, the one still to visit first, with no remarks.
        LineRecords lineRecords = start(LineRecords.class, opening);
        ListView points = lineRecords.findViewById(R.id.listpntrecord);
        // Child count rather than adapter count is awaited because row views are read and clicked
        // next.
        waitFor("both points", () -> points.getChildCount() == 2);
        assertEquals("水泵房,配电房 巡检备注为空,正常", names(points, R.id.editrecordname) + " " + names(points, R.id.editrecorddesc));

        // Row 1 is the checked 配电房 point; its relay9 view opens that point's photos.
        points.getChildAt(1).findViewById(R.id.relay9).performClick();
        GridToShowPhoto photos = follow(GridToShowPhoto.class);
        GridView grid = photos.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // The only uploaded photo is row 1 of xjphoto, and its link names the local copy under
        // Ainspect.
        String link = backend.table("xjphoto").get("1").getString("photo_link");
        File local = new File(Environment.getExternalStorageDirectory(), "Ainspect/" + link);
        // The cell is built so that its image is fetched; the local file is then awaited.
        grid.getAdapter().getView(0, null, grid);
        waitFor("the photo downloaded", () -> local.length() > 0);
        grid.performItemClick(null, 0, 0);
        ShowPhoto shown = follow(ShowPhoto.class);
        assertNotNull(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.showbigphoto)).getDrawable()).getBitmap());
    }

    // Of two routes issued today, one checked: the list of those still to do opens and searches
    // only the other.
    @Test
    public void recordsOfOneKindOpenAndSearchOnlyThatKind() throws Exception {
        // Both lines below get a plan whose manid is this publisher, so both runs belong to the
        // signed-in user.
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        for (String name : new String[] {"东线", "西线"}) {
            String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=" + name + "&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
            api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=1&maxphoto=3&isoffline=1&isable=0&isstatic=1&pntname=配电房&pntnum=1");
            api("Ctlapi/editplan?" + query + "&planname=日巡&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1&timerate="
                    + "&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + pref("uid") + "&status=1&isdel=0");
        }
        // The records are fetched once before record 1 is marked done at point 1; after that edit,
        // only 西线 is still to do.
        api("Ctlapi/getexecrecordbyid?" + query);
        assertEquals("000000", api("Ctlapi/editexecrecord?" + query + "&recordid=1&pntid=1&execret=1&execdesc=").getString("ret"));

        // The "unexecued" extra selects the list of runs not yet done.
        Inspection_Records records = start(Inspection_Records.class, new Intent(app, Inspection_Records.class).putExtra("record", "unexecued"));
        ListView list = records.findViewById(R.id.list_hidden_danger);
        waitFor("the route still to do", () -> list.getAdapter() != null && names(list, R.id.recordname).equals("西线"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("西线", started(LineRecords.class).getStringExtra("line_name"));

        // The array the list was built from; a different array object shows that the search reply
        // has replaced it.
        JSONArray shown = records.ja;
        type(records, R.id.search, "线");
        waitFor("the search answered", () -> records.ja != shown);
        assertEquals("西线", names(list, R.id.recordname));

        // A search that matches nothing keeps the row shown, and a tap still opens that row.
        type(records, R.id.search, "北门");
        // Waits until searched() reports the second search of this test, since the array need not
        // change on a miss.
        waitFor("the search answered", () -> searched() == 2);
        assertEquals("西线", names(list, R.id.recordname));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("西线", started(LineRecords.class).getStringExtra("line_name"));
    }

    // With no records at all, the list of those still to do is empty and a search finds nothing.
    @Test
    public void noRecordsListAndFindNothing() throws Exception {
        signedInPublisher("13800000001");
        Inspection_Records records = start(Inspection_Records.class, new Intent(app, Inspection_Records.class).putExtra("record", "unexecued"));
        ListView list = records.findViewById(R.id.list_hidden_danger);
        // An adapter, even an empty one, shows that the first load has returned.
        waitFor("the empty list", () -> list.getAdapter() != null);
        type(records, R.id.search, "东");
        // Only one search is typed in this test, so the count to wait for is 1.
        waitFor("the search answered", () -> searched() == 1);
        assertEquals(0, list.getAdapter().getCount());
    }
}
