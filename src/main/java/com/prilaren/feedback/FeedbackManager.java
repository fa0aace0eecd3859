package com.prilaren.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.prilaren.feedback.http.HttpErrorType;
import com.prilaren.feedback.http.HttpManager;
import com.prilaren.feedback.message.listener.FeedbackMessageListener;
import com.prilaren.utils.AppContextHolder;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The user's side of the feedback chat. The server's address is a setting: the "server_url" entry
 * of the "feedback" preferences; with none stored, no request is made.
 */
public class FeedbackManager {
    private static final FeedbackManager instance = new FeedbackManager();

    private String appName;

    public static FeedbackManager getInstance() {
        return instance;
    }

    public void init(String appName) {
        this.appName = appName;
    }

    /** The listener hears the count on an OkHttp thread, and nothing when the request fails. */
    public void requestUnreadCount(final FeedbackMessageListener listener) {
        String url = buildUrl("unread");
        if (url == null) {
            return;
        }
        HttpManager.getInstance().request(url, new HttpManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    listener.onUnreadCount(new JSONObject(response).getInt("count"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpErrorType type, String msg) {
            }
        });
    }

    /** "<server_url>/<path>?app=<appName>&user=<install id>", or null without a server. */
    public String buildUrl(String path) {
        SharedPreferences prefs = AppContextHolder.context.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        String server = prefs.getString("server_url", null);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        String user = prefs.getString("user_id", null);
        if (user == null) {
            user = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", user).apply();
        }
        return Uri.parse(server).buildUpon().appendPath(path)
                .appendQueryParameter("app", appName)
                .appendQueryParameter("user", user).build().toString();
    }
}
