package com.jaldanor.inspect.Util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImg {
    // Saves the avatar as a JPEG under the app's folder on the SD card, where the profile
    // screens keep the avatar they show (Ainspect/Ainspect_head.jpg).
    public static File saveImage(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Ainspect");
        // The result of mkdirs is not checked. If a file already has the folder's name, the write
        // below fails and is only logged, and the returned file does not exist.
        dir.mkdirs();
        File file = new File(dir, "Ainspect_head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100, the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
