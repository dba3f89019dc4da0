/*
 * Reduces a bitmap's encoded size by re-encoding it as JPEG at falling quality, then decodes the
 * last encoding back into a Bitmap.
 */
package com.jaldanor.inspect.Util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapCompressUtil {
    // Lowers the JPEG quality until the picture takes at most maxSize KB.
    public static Bitmap compressByQuality(Bitmap bitmap, int maxSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 100 and stops at 10, so a picture still over maxSize at 10 is
        // returned anyway. The size is in whole KB, so 100.9 KB counts as 100 and passes a limit
        // of 100.
        while (out.size() / 1024 > maxSize && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
