package com.prilaren.feedback.message.callback;

/**
 * The outcome of a request; isError is true when it failed.
 */
public interface BooleanCallback {
    void onResult(boolean isError);
}
