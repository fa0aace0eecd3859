package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.http.response.AutoReplyResponse;

/**
 * The auto replies and questions, or an error.
 */
public interface AutoReplyCallback {
    void onResult(boolean isError, AutoReplyResponse response);
}
