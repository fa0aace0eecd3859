package com.prilaren.feedback.http;

import com.prilaren.nineties.cache.HttpClient;

/**
 * Asynchronous GET requests of the library classes, through the app's HttpClient. Callbacks run
 * on an OkHttp worker thread.
 */
public class HttpManager {
    private static final HttpManager instance = new HttpManager();

    public static HttpManager getInstance() {
        return instance;
    }

    public void request(String url, final RequestCallback callback) {
        HttpClient.getInstance().get2(url, new HttpClient.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(HttpErrorType type, String msg) {
                callback.onFailure(type, msg);
            }
        });
    }

    public interface RequestCallback {
        void onSuccess(String response);

        void onFailure(HttpErrorType type, String msg);
    }
}
