package com.jaldanor.inspect.Util;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class HttpFunction {
    // Blocking GET: the answer's body, or null when the request fails.
    public String HttpGet(String url) {
        Request request = new Request.Builder().url(OkManager.route(url)).build();
        try (Response response = OkManager.getInstance().client().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
