package com.prilaren.feedback.message.callback;

/**
 * Whether the server closed the chat.
 */
public interface CloseCallback {
    void onResult(boolean isSuccess);
}
