/*
 * Serializes report data to JSON with fastjson and posts it as the "data" multipart form field to
 * a configurable service over a shared OkHttp client. report() builds the URL from a stored base
 * address plus the type, then hands off to post2. post2 sends asynchronously and leaves all
 * response handling to the caller's callback.
 */
package com.prilaren.nineties.net;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.http.HttpClients;
import com.prilaren.utils.AppContextHolder;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BugTraceReporter {
    private OkHttpClient httpClient;

    private BugTraceReporter() {
        httpClient = HttpClients.getClient();
    }

    /**
     * Holder idiom: the instance is created on the first getInstance() call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        public static BugTraceReporter INSTANCE = new BugTraceReporter();
    }

    public static BugTraceReporter getInstance() {
        return Holder.INSTANCE;
    }

    public void report(String type, Object data, Callback callback) {
        String dataStr = JSON.toJSONString(data);
        // If serialization yields an empty string, nothing is sent and the callback is never
        // invoked.
        if (!TextUtils.isEmpty(dataStr)) {
            // The service's address is a setting: "server_url" of the "bugtrace" preferences.
            String server = AppContextHolder.context.getSharedPreferences("bugtrace", Context.MODE_PRIVATE)
                    .getString("server_url", "https://service.example/bugtrace/");
            // The type is appended directly, so the stored base address must end with its
            // separator.
            post2(server + type, dataStr, callback);
        }
    }

    public void post2(String url, String data, Callback callback) {
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", data)
                .build();
        // header() replaces any existing value with the same name, while addHeader() appends. The
        // two fixed values go with every post.
        Request request = new Request.Builder()
                .url(url)
                .header("X-App-Edition", "50")
                .header("X-OS", "a")
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(callback);
    }
}
