package com.jaldanor.inspect.ThirdLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Inspection_Check_In;
import com.jaldanor.inspect.ForthLevel.LineRecords;
import com.jaldanor.inspect.R;
import com.jaldanor.inspect.Util.GridToShowPhoto;
import com.jaldanor.inspect.Util.OkManager;
import com.jaldanor.inspect_simple.Scan.ShowPhoto;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** Execution records: the publisher's lists of them, a route's points and their photos, and the executor's check-in from the list. */
public class InspectionRecordsTest extends AppTest {
    /**
     * Set by company(); query is rebuilt by plans(), since each signIn changes the sign.
     */
    private String executor;
    private String query;

    // A publisher's company with a worker in its department, and a project of two routes, 东线
    // (配电房, 水泵房) and 西线 (门卫室).
    private void company() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        executor = signedInExecutor("13900000001").getString("uid");
        signIn("13800000001", "pw1234");
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        // The project is taken to get id 1, which route() passes as prjid.
        api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=0&prjcompany=123&prjman=" + pref("uid"));
        api("Userapi/editdepart?" + query + "&depart_name=巡检部&depart_desc=");
        // The worker goes into department 1, which plans() names as departid.
        api("Userapi/editdepartbyuid?" + query + "&departid=1&userid=" + executor);
        route("东线", "配电房", "水泵房");
        route("西线", "门卫室");
    }

    private void route(String name, String... points) throws Exception {
        // Routes get ids in order, 东线 1 and 西线 2; points are numbered from 1 within a route, while
        // pntid runs across routes: 配电房 1, 水泵房 2, 门卫室 3.
        String line = api("Ctlapi/editline?" + query + "&prjid=1&linename=" + name + "&linedesc=&lineman=-1&mobile=&issort=0").getString("resid");
        for (int i = 0; i < points.length; i++) {
            api("Ctlapi/editpoint?" + query + "&lineid=" + line + "&pntname=" + points[i] + "&pntnum=" + (i + 1)
                    + "&pntlatlng=&pntyhdesc=&pntdesc=&minphoto=0&maxphoto=3&isstatic=0&isoffline=1&isable=0");
        }
    }

    // Plans that give both routes to the worker today: executions 1 (东线) and 2 (西线).
    private void plans() throws Exception {
        // Rebuilt from the current session, since plans() may run after another signIn.
        query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        for (String line : new String[] {"1", "2"}) {
            api("Ctlapi/editplan?" + query + "&planname=日巡" + line + "&lineid=" + line + "&startdate=&enddate=&plantype=1&daterate=1"
                    + "&timerate=&starttime=08:00&endtime=17:00&issuemin=30&departid=1&manid=" + executor + "&status=1&isdel=0");
        }
    }

    private Inspection_Records records(String kind, int rows) {
        // The "record" extra picks the list: "all", "execued" or "unexecued", spelled as here.
        Inspection_Records screen = start(Inspection_Records.class, new Intent(app, Inspection_Records.class).putExtra("record", kind));
        ListView list = screen.findViewById(R.id.list_hidden_danger);
        // The adapter is null until the first answer, so it is checked before its count.
        waitFor(rows + " records", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return screen;
    }

    // Waits for the stand-in to have answered for the records n times, and for the screen to take
    // the last answer.
    private void answered(int times) {
        // A matching served count only shows the request was answered; the extra second lets the
        // screen apply that answer.
        waitFor("the records answered", () -> served("Ctlapi/getexecrecordbyid") == times);
        long end = System.currentTimeMillis() + 1000;
        waitFor("the answer taken", () -> System.currentTimeMillis() > end);
    }

    private String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    // Uploads a photo through the stand-in's own endpoint, as the check-in screens do.
    private void upload(String path, String... params) throws Exception {
        // A 32×24 JPEG at quality 90 is written to the same cache file on each call.
        File jpeg = new File(app.getCacheDir(), "upload.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        HashMap<String, String> form = new HashMap<>();
        form.put("uid", pref("uid"));
        form.put("sign", pref("sign"));
        // params are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            form.put(params[i], params[i + 1]);
        }
        // The file is sent under the name "recordphoto".
        OkManager.getInstance().postData("http://api.example/" + path, form, new String[] {"recordphoto"}, jpeg);
    }

    // Taps a photo cell once the photo is downloaded; the photo screen shows it.
    private void show(GridView grid, String link) {
        // Downloaded photos land under Ainspect/ in external storage; the wait ends once the file
        // is non-empty.
        File local = new File(Environment.getExternalStorageDirectory(), "Ainspect/" + link);
        waitFor("the photo downloaded", () -> local.length() > 0);
        grid.performItemClick(null, 0, 0);
        ShowPhoto photo = follow(ShowPhoto.class);
        assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.showbigphoto)).getDrawable()).getBitmap());
    }

    private GridToShowPhoto photos(ListView points, int position, int relay, int count) {
        // relay is the id of the view in the point's row that opens its photo grid.
        points.getChildAt(position).findViewById(relay).performClick();
        GridToShowPhoto grid = follow(GridToShowPhoto.class);
        GridView cells = grid.findViewById(R.id.gridview);
        waitFor(count + " photos", () -> cells.getAdapter().getCount() == count);
        return grid;
    }

    @Test
    public void publisherSeesBothRecordsARoutesPointsAndAPointsPhotos() throws Exception {
        company();
        plans();
        signIn("13900000001", "pw1234");
        String mine = "uid=" + pref("uid") + "&sign=" + pref("sign");
        api("Ctlapi/getexecrecordbyid?" + mine);
        // Record 1 checks 配电房 on 东线 and record 2 checks 门卫室, the only point of 西线, so only 西线 is
        // fully checked in.
        api("Ctlapi/editexecrecord?" + mine + "&recordid=1&lineid=1&pntid=1&execret=&execdesc=电表正常");
        api("Ctlapi/editexecrecord?" + mine + "&recordid=2&lineid=2&pntid=3&execret=&execdesc=门锁完好");
        // Both photos go to record 1, point 1: one static photo and one xj photo.
        upload("Ctlapi/editstaticphoto", "recordid", "1", "pntid", "1", "stpntid", "1", "recorddesc", "读数");
        upload("Ctlapi/editxjphoto", "recordid", "1", "pntid", "1", "photoaddr", "成都市武侯区天府大道1号");
        signIn("13800000001", "pw1234");

        Inspection_Records all = records("all", 2);
        ListView list = all.findViewById(R.id.list_hidden_danger);
        assertEquals("东线 西线", row(list, 0, R.id.recordname) + " " + row(list, 1, R.id.recordname));
        list.performItemClick(null, 0, 0);
        LineRecords route = follow(LineRecords.class);
        ListView points = route.findViewById(R.id.listpntrecord);
        // Both points show inside the screen's ScrollView.
        waitFor("both points drawn", () -> points.getChildCount() == 2);
        // The point still to check in comes first.
        assertEquals("水泵房 巡检备注为空", row(points, 0, R.id.editrecordname) + " " + row(points, 0, R.id.editrecorddesc));
        // 水泵房, not checked in, comes first and shows 巡检备注为空 in place of a remark.
        assertEquals("配电房 电表正常", row(points, 1, R.id.editrecordname) + " " + row(points, 1, R.id.editrecorddesc));
        // relay8 opens the static photo and relay9 the xj photo; each grid holds one.
        show(photos(points, 1, R.id.relay8, 1).findViewById(R.id.gridview), backend.table("staticphoto").get("1").getString("record_photo"));
        show(photos(points, 1, R.id.relay9, 1).findViewById(R.id.gridview), backend.table("xjphoto").get("1").getString("photo_link"));
        // A point without photos shows the empty picture.
        assertEquals(View.VISIBLE, photos(points, 0, R.id.relay8, 0).findViewById(R.id.nonet).getVisibility());

        // Only 西线 has every point checked in: the done list shows it, and its row opens it.
        Inspection_Records done = records("execued", 1);
        ListView one = done.findViewById(R.id.list_hidden_danger);
        assertEquals("西线", row(one, 0, R.id.recordname));
        // A search keeps to the done records; one that matches nothing keeps the row shown.
        int answers = served("Ctlapi/getexecrecordbyid");
        // answers was counted before searching, so the waits do not depend on how many loads came
        // before.
        type(done, R.id.search, "线");
        answered(answers + 1);
        assertEquals(1, one.getAdapter().getCount());
        type(done, R.id.search, "南线");
        answered(answers + 2);
        // After the no-match search the tap still opens 西线.
        one.performItemClick(null, 0, 0);
        assertEquals("西线", started(LineRecords.class).getStringExtra("line_name"));
    }

    @Test
    public void executorOpensTheCheckInFromTheUnexecutedList() throws Exception {
        company();
        signIn("13900000001", "pw1234");
        // Nothing issued yet: the list stays empty with its no-data picture.
        Inspection_Records none = records("unexecued", 0);
        // No records answered, so the no-data picture shows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.nonet).getVisibility());
        // A search there gets no rows at all from the stand-in: the list stays empty.
        int answers = served("Ctlapi/getexecrecordbyid");
        type(none, R.id.search, "东线");
        answered(answers + 1);
        assertEquals(0, ((ListView) none.findViewById(R.id.list_hidden_danger)).getAdapter().getCount());

        // Plans are made only after the empty checks, so the first unexecued list has none.
        signIn("13800000001", "pw1234");
        plans();
        signIn("13900000001", "pw1234");
        Inspection_Records todo = records("unexecued", 2);
        ListView list = todo.findViewById(R.id.list_hidden_danger);
        // Position 1 is 西线, whose only point is 门卫室.
        list.performItemClick(null, 1, 1);
        Inspection_Check_In checkIn = follow(Inspection_Check_In.class);
        waitFor("the point 门卫室", () -> text(checkIn, R.id.edit_point).equals("门卫室"));
    }
}
