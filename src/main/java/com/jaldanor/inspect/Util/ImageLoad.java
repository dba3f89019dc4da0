/*
 * Saves an image downloaded with OkManager's shared client to a file, after routing the URL
 * through OkManager.route.
 */
package com.jaldanor.inspect.Util;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class ImageLoad {
    // Downloads url into fileDir/name. Off the main thread it returns once the file is there;
    // on the main thread it downloads in the background.
    public void setPic(final String fileDir, final String url, final String name) {
        // A blocking network call is not allowed on the main thread, so setPic re-enters itself on
        // a new thread. The caller then returns before the file exists.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    setPic(fileDir, url, name);
                }
            }.start();
            return;
        }
        Request request = new Request.Builder().url(OkManager.route(url)).build();
        try (Response response = OkManager.getInstance().client().newCall(request).execute()) {
            // A non-2xx answer writes nothing, so any older file with that name stays.
            if (!response.isSuccessful()) {
                Diary.Out("图片下载失败=" + url);
                return;
            }
            File file = new File(fileDir, name);
            // Missing folders of fileDir are created, and an existing file with this name is
            // overwritten.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
