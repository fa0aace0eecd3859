package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.http.response.AppQuestion;

import java.util.List;

/**
 * One message of the feedback chat, as the server stores it. type is a MessageType value.
 */
public class Message {
    public long msgId;
    public int type;
    public String content;
    public boolean fromMe;
    public long qid;
    public long time;
    public List<AppQuestion> questions;
    @JsonIgnore
    private boolean showed;

    public static Message createAutoReplyTextMessage(String text) {
        return create(MessageType.TEXT, text, false);
    }

    public static Message createUserTextMessage(String text) {
        return create(MessageType.TEXT, text, true);
    }

    public static Message createOptionMessage(List<AppQuestion> questions) {
        Message message = create(MessageType.OPTION, null, false);
        message.questions = questions;
        return message;
    }

    private static Message create(MessageType type, String content, boolean fromMe) {
        Message message = new Message();
        message.type = type.typeValue;
        message.content = content;
        message.fromMe = fromMe;
        message.time = System.currentTimeMillis();
        return message;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    @JsonIgnore
    public MessageType getMessageType() {
        return MessageType.typeForInt(type);
    }

    @JsonIgnore
    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }
}
