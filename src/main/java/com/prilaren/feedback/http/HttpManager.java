package com.prilaren.feedback.http;

import com.prilaren.http.HttpClients;
import com.prilaren.nineties.cache.HttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous requests of the library classes, through the app's HttpClient. Callbacks run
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

    /** Asynchronous POST of a JSON body; the answer's body goes to onSuccess. */
    public void post(String url, String json, final RequestCallback callback) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        HttpClients.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(HttpErrorType.RequestError, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        callback.onSuccess(body.string());
                    } else {
                        callback.onFailure(HttpErrorType.ResponseError, response.message());
                    }
                } catch (IOException e) {
                    callback.onFailure(HttpErrorType.ResponseParseError, e.getMessage());
                }
            }
        });
    }

    public interface RequestCallback {
        void onSuccess(String response);

        void onFailure(HttpErrorType type, String msg);
    }
}
