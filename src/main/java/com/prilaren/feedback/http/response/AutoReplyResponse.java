package com.prilaren.feedback.http.response;

import java.util.List;

/**
 * What the feedback server says first: its replies, in order, and the questions to pick from.
 */
public class AutoReplyResponse {
    public List<AutoReply> autoReplys;
    public List<AppQuestion> questions;

    public boolean autoReplaysIsNull() {
        return autoReplys == null || autoReplys.isEmpty();
    }

    public static class AutoReply {
        public String replyContent;

        public String getReplyContent() {
            return replyContent;
        }
    }
}
