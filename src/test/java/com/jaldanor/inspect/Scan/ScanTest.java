/*
 * Exercises the QR scanner from the home tab through the result screen to the point editor. The
 * test creates a project, a line and a point through the API. It opens the scanner from
 * FirstActivity and makes the preview surface appear with surfaceShown, which fires the surface
 * callbacks so the scanner opens its camera. Then it feeds preview frames built by frame(): a
 * blank one, which must change nothing, and one holding "ID:" plus the point id, which must beep,
 * close the scanner and release the camera. The result screen then copies the text and opens the
 * point's editor filled from the backend.
 */
package com.jaldanor.inspect.Scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jaldanor.inspect.Activity.FirstActivity;
import com.jaldanor.inspect.AppTest;
import com.jaldanor.inspect.ForthLevel.Edit_Inspection_Point;
import com.jaldanor.inspect.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class ScanTest extends AppTest {

    // The preview surface appears, as on the device; returns the camera the scanner opened on it.
    public static ShadowCamera surfaceShown(ScanActivity scan) {
        // Robolectric gives the SurfaceView a fake holder, so the surface never appears unless its
        // callbacks are called.
        SurfaceView view = scan.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks does not
        // break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The scanner's camera is a private field, read reflectively. The preview is asserted so
        // the helper fails early if the camera never started.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scan, "camera"));
        assertTrue(camera.isPreviewing());
        return camera;
    }

    // A preview frame (NV21) of a white page, with zxing's QR code of the text in its middle.
    public static byte[] frame(String text) throws Exception {
        // An NV21 frame is a full luminance plane of w*h bytes followed by interleaved chroma at
        // quarter resolution. For 640x480 that is 307200 + 153600 = 460800 bytes.
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luminance 255 across the whole plane makes a white page.
        Arrays.fill(nv21, 0, w * h, (byte) 255);
        // Chroma 128 is neutral, so the page has no colour.
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        // A null text leaves a blank page, which has no code for the scanner to find.
        if (text != null) {
            // The writer is asked for a 300x300 matrix, quiet zone included.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // The code is centred: left = (640 - 300) / 2 = 170 and top = (480 - 300) / 2 = 90.
            int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only luminance is written: each dark module becomes a black pixel at its
                        // offset in the frame.
                        nv21[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void scanningAPointsCodeOpensItsEditor() throws Exception {
        signedInPublisher("13800000001");
        String query = "uid=" + pref("uid") + "&sign=" + pref("sign");
        String project = api("Ctlapi/editproject?" + query + "&prjname=厂区&prjdesc=&prjhasdange=1&prjcompany=123&prjman=" + pref("uid")).getString("resid");
        String line = api("Ctlapi/editline?" + query + "&prjid=" + project + "&linename=东线&linedesc=&lineman=-1&mobile=&issort=1").getString("resid");
        JSONObject added = api("Ctlapi/editpoint?" + query
                + "&lineid=" + line + "&pntname=Gate&pntnum=3&pntlatlng=30.65,104.06&pntyhdesc=&pntdesc=east"
                + "&minphoto=1&maxphoto=4&isstatic=0&isoffline=1&isable=0");
        // The point must be stored ("000000") before its code is scanned.
        assertEquals("000000", added.getString("ret"));
        // The point's id is read back from the line's point list.
        String id = api("Ctlapi/getpointbyid?" + query + "&lineid=" + line)
                .getJSONArray("data").getJSONObject(0).getString("id");

        // The home tab, as TabChange fills it for a publisher.
        FirstActivity home = start(FirstActivity.class, new Intent(app, FirstActivity.class).putExtra("text",
                "[\"项目管理\",\"巡检计划管理\",\"通知管理\",\"待处理事项\",\"巡检记录\",\"记录提交\",\"部门管理\","
                        + "\"组员管理\",\"考勤管理\",\"数据分析\",\"公司管理\"]"));
        // The scan button is expected to start the scanner.
        click(home, R.id.scan);
        ScanActivity scan = follow(ScanActivity.class);
        ShadowCamera camera = surfaceShown(scan);

        // A frame with no code in it: the scanner keeps waiting for the next one.
        camera.invokePreviewCallback(frame(null));
        assertFalse(scan.isFinishing());
        assertTrue(camera.isPreviewing());
        // No screen may be started after a frame with no code.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers the beep resource with ShadowMediaPlayer (100 ms long, no preparation delay),
        // so the player can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
                + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(100, 0));
        // A one-element array lets the lambda hand out the player the scanner creates.
        MediaPlayer[] beep = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = player);
        // The decoded text is "ID:" followed by the point id.
        camera.invokePreviewCallback(frame("ID:" + id));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep[0]).getState());
        assertTrue(scan.isFinishing());
        // After a decode the scanner finishes and must release the camera.
        assertTrue(camera.isReleased());

        // The result screen shows the raw decoded text.
        ScanResultActivity result = follow(ScanResultActivity.class);
        assertEquals("ID:" + id, text(result, R.id.et_scan_result));
        click(result, R.id.btn_copy);
        waitForToast("内容已复制");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts that same text on the clipboard.
        assertEquals("ID:" + id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The go button uses the id after "ID:" to open the point's editor, filled from the
        // backend.
        click(result, R.id.btn_go);
        Edit_Inspection_Point editor = follow(Edit_Inspection_Point.class);
        // Name, number, description and photo maximum match what was stored through editpoint.
        assertEquals("Gate", text(editor, R.id.edit_inspection_place));
        assertEquals("3", text(editor, R.id.edit_inspectionpointnum));
        assertEquals("east", text(editor, R.id.edit_remarks));
        assertEquals("4", text(editor, R.id.edit_photo_limit_max));
        assertTrue(result.isFinishing());
        // Exactly one editor is started, and the result screen closes.
        assertNull("one editor only", shadowOf(app).getNextStartedActivity());
    }
}
