package com.prilaren.feedback.http.response;

/**
 * A question the user can pick in the feedback chat.
 */
public class AppQuestion {
    public long qid;
    public String content;

    public String getContent() {
        return content;
    }
}
