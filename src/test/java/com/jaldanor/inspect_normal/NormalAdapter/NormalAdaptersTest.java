/*
 * Checks the normal edition's photo adapters, using a bare Activity built before each test. One
 * test checks that a cell shows the description from data set after the first data. The other
 * checks that a photo already saved under Ainspect on external storage is kept rather than
 * replaced by the backend's served copy. The shows helper builds the first cell and waits for its
 * desc text.
 */
package com.jaldanor.inspect_normal.NormalAdapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

// The normal edition's photo adapters, fed as their screens feed them.
public class NormalAdaptersTest extends AppTest {
    /**
     * A plain Activity built and set up before each test, used only as the adapters' context.
     */
    private Activity screen;

    @Before
    public void screen() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void photoCellsFollowNewData() throws Exception {
        Adapter_scene scene = new Adapter_scene(screen);
        // A second array replaces the first, and the same first cell must then show the new
        // description.
        scene.setRecordPhoto(new JSONArray("[{'photo_link':'xjphoto/1.jpg','photo_addr':'东门'}]"));
        shows(scene, "东门");
        scene.setRecordPhoto(new JSONArray("[{'photo_link':'xjphoto/2.jpg','photo_addr':'西门'}]"));
        shows(scene, "西门");

        Adapter_RecordPhoto record = new Adapter_RecordPhoto(screen);
        record.setRecordPhoto(new JSONArray("[{'record_photo':'staticphoto/1.jpg','record_info':'正常'}]"));
        shows(record, "正常");
        record.setRecordPhoto(new JSONArray("[{'record_photo':'staticphoto/2.jpg','record_info':'漏水'}]"));
        shows(record, "漏水");
    }

    // A photo already on the device is shown as it is, not fetched again (the simple edition's
    // scene grid too).
    @Test
    public void savedPhotoIsNotFetchedAgain() throws Exception {
        // The saved copy is one byte and the served copy two, so the file's length shows which one
        // is on disk at the end.
        File saved = new File(Environment.getExternalStorageDirectory(), "Ainspect/staticphoto/1.jpg");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[] {1});
        // files is read from the backend by reflection and is keyed by the photo path with a
        // leading slash.
        Map<String, byte[]> served = ReflectionHelpers.getField(backend, "files");
        served.put("/staticphoto/1.jpg", new byte[] {2, 2});
        AdapterGridFix grid = new AdapterGridFix(screen);
        grid.Setscenedata(new JSONArray("[{'record_photo':'staticphoto/1.jpg'}]"));
        // Each of the three adapters builds its first cell once for the same saved photo path.
        grid.getView(0, null, null);
        AdapterSceneFix scene = new AdapterSceneFix(screen);
        scene.Setscenedata(new JSONArray("[{'photo_link':'staticphoto/1.jpg'}]"));
        scene.getView(0, null, null);
        com.jaldanor.inspect_simple.Adapter.AdapterSceneFix simple = new com.jaldanor.inspect_simple.Adapter.AdapterSceneFix(screen);
        simple.Setscenedata(new JSONArray("[{'photo_link':'staticphoto/1.jpg'}]"));
        simple.getView(0, null, null);
        // A fixed one-second pause lets any fetch finish; a length of 1 means the saved copy was
        // left as it was.
        Thread.sleep(1000);
        assertEquals(1, saved.length());
    }

    // The first cell, once its photo is fetched, shows the description.
    private void shows(BaseAdapter photos, String desc) {
        // The cell is built once, and its desc text is then polled until it matches.
        TextView shown = photos.getView(0, null, null).findViewById(R.id.desc);
        waitFor("the description " + desc, () -> desc.equals(shown.getText().toString()));
    }
}
