/*
 * Wraps one shared OkHttpClient for asynchronous GET requests whose body is delivered as a String.
 * get2 tags each request with the CDN User-Agent, enqueues it and reports the outcome through
 * ResponseCallback. Transport failures and non-2xx responses are also reported to CdnConfigManager
 * together with the URL.
 */
package com.prilaren.nineties.cache;

import java.io.IOException;

import com.prilaren.cdn.CdnConfigManager;
import com.prilaren.feedback.http.HttpErrorType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpClient {
    private static HttpClient instance = new HttpClient();

    private OkHttpClient client;

    private HttpClient(){
        client = new OkHttpClient();
    }

    public static HttpClient getInstance(){
        return instance;
    }

    public void get2(final String url, final ResponseCallback callback){
        Request request = new Request.Builder().url(url).get()
                .addHeader("User-Agent", CdnConfigManager.getInstance().getUserAgent())
                .build();
        // enqueue returns at once. The callbacks below run later on an OkHttp worker thread, so
        // ResponseCallback implementations cannot assume they run on the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(HttpErrorType.RequestError, "请求失败!!!");
                // A transport failure has no HTTP status, so -1 is passed as the code.
                CdnConfigManager.getInstance().reportRequestFailure(e, -1, url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        ResponseBody body = response.body();
                        // A successful response without a body calls neither onSuccess nor
                        // onError.
                        if (body != null) {
                            // string() reads the whole body into memory and closes it.
                            String s = body.string();
                            callback.onSuccess(s);
                        }
                    } catch (IOException e) {
                        callback.onError(HttpErrorType.ResponseParseError, "响应解析失败");
                    }
                } else {
                    // message() and code() stay readable after close because they come from the
                    // status line, not the body.
                    response.close();
                    callback.onError(HttpErrorType.ResponseError, response.message());
                    CdnConfigManager.getInstance().reportRequestFailure(null, response.code(), url);
                }
            }
        });
    }

    public interface ResponseCallback{
        void onSuccess(String response);
        void onError(HttpErrorType type, String msg);
    }
}
