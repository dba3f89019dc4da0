/*
 * Scans a QR code from the camera preview and hands its text to another screen. The camera opens
 * only once the preview surface exists. onResume opens it directly when hasSurface is set, or
 * otherwise registers for surfaceCreated; onPause and onDestroy release it. Frames arrive through
 * a one-shot callback: a frame without a code re-arms it, and a decoded one closes the camera,
 * beeps and starts resultScreen() with the text as "result".
 */
package com.jaldanor.inspect.Scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldanor.inspect.R;

import java.io.IOException;

public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView mSurfaceView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume opens the
     * camera now or waits for the callback.
     */
    private boolean hasSurface;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        hasSurface = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        // The callback is removed only when the surface never arrived. Once it has arrived, the
        // callback stays so surfaceDestroyed can clear hasSurface.
        if (!hasSurface) {
            mSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Both onResume and surfaceCreated can reach this point, and the null check keeps the
        // camera from being opened twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open() returns null when there is no back camera. Throwing sends that
                // case into the same catch, which closes, shows a toast and finishes.
                throw new RuntimeException("no back-facing camera");
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // This rotates only the on-screen preview for portrait. The frame bytes passed to
            // decoding stay unrotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // The one-shot callback is re-armed per frame, so only one frame is decoded at a time.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame that arrives after closeCamera has cleared the field is dropped.
        if (this.camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole preview frame is used as luminance: the leading Y plane of the preview bytes,
        // with no crop and no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result = null;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有二维码，等下一帧
        } finally {
            // reset runs after both success and failure, so no reader state carries into the next
            // frame.
            reader.reset();
        }
        if (result == null) {
            camera.setOneShotPreviewCallback(this);
            return;
        }
        closeCamera();
        playBeep();
        Intent intent = new Intent(ScanActivity.this, resultScreen());
        intent.putExtra("result", result.getText());
        startActivity(intent);
        finish();
    }

    // The screen that takes the scanned text as "result": here the scan result; the simple
    // edition's scanner sends it to its check-in instead.
    protected Class<?> resultScreen() {
        return ScanResultActivity.class;
    }

    private void playBeep() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        // create returns null when the sound cannot be loaded. The scan still goes on to the
        // result screen.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is not kept anywhere else, so it is released when playback ends.
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
