/*
 * Keeps one shared OkHttp client for the app's server calls and sends every URL through route
 * first. JSON GETs run asynchronously and answer on the main thread, while multipart uploads block
 * the calling thread. Network failures and unreadable answers are only printed, so neither method
 * reports an error to its caller.
 */
package com.jaldanor.inspect.Util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkManager {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static OkManager manager;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper, so callbacks posted through it may touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Fun4 {
        void onResponse(JSONObject jsonObject);
    }

    /**
     * Synchronized so that two threads making the first call at once still get the same instance
     * and client.
     */
    public static synchronized OkManager getInstance() {
        if (manager == null) {
            manager = new OkManager();
        }
        return manager;
    }

    OkHttpClient client() {
        return client;
    }

    // The "inspect.server" setting (for example http://127.0.0.1:8080) sends every request to
    // that server instead, keeping the path and the query.
    public static String route(String url) {
        String server = System.getProperty("inspect.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }

    // Fetches the URL and hands its JSON answer to the callback on the main thread.
    public void asyncJsonObjectByUrl(String url, final Fun4 callBack) {
        Request request = new Request.Builder().url(route(url)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The callback is never called on a network failure, so the caller gets no answer
                // at all.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string also closes it.
                String body = response.body().string();
                try {
                    final JSONObject json = new JSONObject(body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(json);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Uploads the file (if any) under the field named by keys[0], with the params as form fields.
    // Blocks: callers run it on a worker thread.
    public void postData(String url, Map<String, String> params, String[] keys, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        if (file != null) {
            // When a file is given, keys must hold at least one name. The part is always labelled
            // image/jpeg, whatever the file holds.
            builder.addFormDataPart(keys[0], file.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), file));
        }
        Request request = new Request.Builder().url(route(url)).post(builder.build()).build();
        // try-with-resources closes the response even when reading its body fails.
        try (Response response = client.newCall(request).execute()) {
            Diary.Out("postData=" + response.body().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
