package com.prilaren.feedback.message;

import com.prilaren.feedback.http.response.AppQuestion;

import org.litepal.crud.DataSupport;

/**
 * Where the user is in the chat, kept across visits: the question asked, the last reply read, the
 * next auto reply, and the state: 0 asking, 1 solved (closed), 2 replied.
 */
public class QuestionState extends DataSupport {
    private AppQuestion lastQuestion;
    private long lastReplyMsgId = -1;
    private int lastReplyIndex;
    private int state;

    public AppQuestion getLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(AppQuestion lastQuestion) {
        this.lastQuestion = lastQuestion;
    }

    public long getLastReplyMsgId() {
        return lastReplyMsgId;
    }

    public void setLastReplyMsgId(long lastReplyMsgId) {
        this.lastReplyMsgId = lastReplyMsgId;
    }

    public int getLastReplyIndex() {
        return lastReplyIndex;
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The question the messages belong to, 0 with none. */
    public long getQid() {
        return lastQuestion == null ? 0 : lastQuestion.qid;
    }

    public boolean isSolved() {
        return state == 1;
    }

    /** Forgets the stored row, so save() stores this state anew. */
    public void clearSavedState() {
        clearSavedId();
    }
}
