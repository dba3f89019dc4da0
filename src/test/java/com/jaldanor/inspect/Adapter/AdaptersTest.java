package com.jaldanor.inspect.Adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

// The complete edition's list and grid adapters, fed as their screens feed them.
public class AdaptersTest extends AppTest {
    /**
     * An empty activity that serves only as the adapters' context; it is rebuilt before each test.
     */
    private Activity screen;

    @Before
    public void screen() {
        // setup() takes the activity through create, start and resume, so row layouts can be
        // inflated from it.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Reads a row's text by view id, casting the found view to TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWithoutDataHaveNoRows() {
        assertEquals(0, new Adapter_head(screen).getCount());
        AdapterGridFix grid = new AdapterGridFix(screen);
        // The grid is handed null scene data and must report zero rows.
        grid.Setscenedata(null);
        assertEquals(0, grid.getCount());
        // Group 0 of an adapter given no departments still answers with zero children.
        assertEquals(0, new AdapterExpandListViwe(screen).getChildrenCount(0));
    }

    @Test
    public void departmentsGiveTheirOwnGroupAndPeople() throws Exception {
        AdapterExpandListViwe departs = new AdapterExpandListViwe(screen);
        departs.setobject(new JSONArray("[{'depart_name':'巡检部','childdata':[{'nick_name':'worker','mobile':'13900000001'}]},"
                + "{'depart_name':'安全部'}]"));
        assertEquals("巡检部", ((JSONObject) departs.getGroup(0)).getString("depart_name"));
        assertEquals("安全部", ((JSONObject) departs.getGroup(1)).getString("depart_name"));
        assertEquals("worker", ((JSONObject) departs.getChild(0, 0)).getString("nick_name"));
        // The second department has no childdata key, so its child count must come out as zero.
        assertEquals(0, departs.getChildrenCount(1));
    }

    @Test
    public void rowsWithAnEmptyTimeLeaveItBlank() throws Exception {
        Adapter_Records records = new Adapter_Records(screen);
        records.SetRecordsItem1(new JSONArray("[{'line_id':'1','line_name':'东线','al_start_time':''}]"));
        View record = records.getView(0, null, null);
        // Name and time are joined with one space, so "东线 " means an empty al_start_time leaves
        // the time view with no text.
        assertEquals("东线 ", text(record, R.id.recordname) + " " + text(record, R.id.excutetime));
        Adapter_dealTask tasks = new Adapter_dealTask(screen);
        tasks.SetTaskItem1(new JSONArray("[{'task_title':'漏水','task_desc':'','exec_nickname':'worker','exec_time':''}]"));
        View task = tasks.getView(0, null, null);
        assertEquals("漏水 ", text(task, R.id.taskname) + " " + text(task, R.id.time));
    }

    // The complete and the normal edition's project lists.
    @Test
    public void newProjectsRefreshTheList() throws Exception {
        Adapter_Prj_Info projects = new Adapter_Prj_Info(screen);
        com.jaldanor.inspect_normal.NormalAdapter.Adapter_Prj_Info normal = new com.jaldanor.inspect_normal.NormalAdapter.Adapter_Prj_Info(screen);
        // A one-element array lets the anonymous observer increment a count held by the test
        // method.
        int[] changes = {0};
        DataSetObserver counter = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        projects.registerDataSetObserver(counter);
        normal.registerDataSetObserver(counter);
        projects.SetProjectItem(new JSONObject("{'ret':'000000','data':[{'id':'1'}]}"));
        projects.SetProjectItem1(new JSONArray("[{'id':'1'},{'id':'2'}]"));
        normal.SetProjectItem(new JSONObject("{'ret':'000000','data':[{'id':'1'}]}"));
        normal.SetProjectItem1(new JSONArray("[{'id':'1'},{'id':'2'}]"));
        // Idling the main looper runs any notifications that were posted; the expected 4 is one
        // onChanged for each of the four setter calls across both editions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, changes[0]);
    }

    // A description belongs to its photo, and a new session starts without the last one's.
    @Test
    public void sceneDescriptionsFollowTheirPhotos() {
        AdapterTakeScenePhoto first = new AdapterTakeScenePhoto(screen);
        first.setMaxphoto(3);
        first.setPhotopaths(Arrays.asList("a.jpg", "b.jpg"));
        ((EditText) first.getView(0, null, null).findViewById(R.id.desc)).setText("正常");
        assertEquals(Collections.singletonList("正常"), AdapterTakeScenePhoto.getParams());

        AdapterTakeScenePhoto second = new AdapterTakeScenePhoto(screen);
        second.setMaxphoto(3);
        second.setPhotopaths(Arrays.asList("c.jpg", "d.jpg"));
        ((EditText) second.getView(1, null, null).findViewById(R.id.desc)).setText("漏水");
        // Row 1 of the second session gets "漏水" while row 0 stays "", so the first session's "正常"
        // is not carried over.
        assertEquals(Arrays.asList("", "漏水"), AdapterTakeScenePhoto.getParams());
    }

    @Test
    public void scenePhotosFollowNewData() throws Exception {
        Adapter_scene photos = new Adapter_scene(screen);
        photos.setRecordPhoto(new JSONArray("[{'photo_link':'xjphoto/1.jpg','photo_addr':'东门'}]"));
        shows(photos, "东门");
        // Feeding a different array checks that the cell follows the new data rather than the
        // first.
        photos.setRecordPhoto(new JSONArray("[{'photo_link':'xjphoto/2.jpg','photo_addr':'西门'}]"));
        shows(photos, "西门");
    }

    @Test
    public void recordPhotosFollowNewData() throws Exception {
        Adapter_RecordPhoto photos = new Adapter_RecordPhoto(screen);
        photos.setRecordPhoto(new JSONArray("[{'record_photo':'staticphoto/1.jpg','record_info':'仪表正常'}]"));
        shows(photos, "仪表正常");
        // Same check for record photos: the second array's record_info must replace the first.
        photos.setRecordPhoto(new JSONArray("[{'record_photo':'staticphoto/2.jpg','record_info':'阀门关闭'}]"));
        shows(photos, "阀门关闭");
    }

    // The first cell, once its photo is fetched, shows the description.
    private void shows(BaseAdapter photos, String desc) {
        // Always position 0 with no recycled view, so each call inflates a fresh cell.
        TextView shown = photos.getView(0, null, null).findViewById(R.id.desc);
        // The description shows only after the photo is fetched, so waitFor polls for up to ten
        // seconds, idling the main looper between checks.
        waitFor("the description " + desc, () -> desc.equals(shown.getText().toString()));
    }
}
