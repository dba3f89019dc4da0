package com.jaldanor.inspect_simple.Scan;

/**
 * The simple edition's scanner: the shared camera and decoding, with the scanned text sent to
 * TakeScenePhoto (scene photos and the check-in at the scanned point) as "result".
 */
public class ScanActivity extends com.jaldanor.inspect.Scan.ScanActivity {

    @Override
    protected Class<?> resultScreen() {
        // Only the screen that receives the scan differs from the shared scanner.
        return TakeScenePhoto.class;
    }
}
