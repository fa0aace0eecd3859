/*
 * Runs a support chat session as a process-wide singleton. It passes auto replies fetched from the
 * server, question options and user texts to one TalkListener, and keeps session progress in a
 * QuestionState record stored through LitePal. fetchAutoReplies must succeed before showOptions
 * can run, since showOptions reads the response without a check. sendUserText and restart use
 * questionState, which only restore, askQuestion, markReplied or closeSession create. Results from
 * MessageManager come back through callbacks, and they reach the listener only while one is
 * attached.
 */
package com.prilaren.feedback.message;

import android.util.Log;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.message.callback.AutoReplyCallback;
import com.prilaren.feedback.message.callback.BooleanCallback;
import com.prilaren.feedback.message.callback.CloseCallback;
import com.prilaren.feedback.message.callback.HistoryCallback;

import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TalkManager {

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final TalkManager INSTANCE = new TalkManager();
    }

    private AutoReplyResponse autoReplyResponse;
    private QuestionState questionState;
    private TalkListener listener;
    /**
     * Index of the next auto reply to send. It is restored from QuestionState and written back by
     * saveQuestionState.
     */
    private int replyIndex;
    /**
     * Messages appended but not yet confirmed as saved.
     */
    private LinkedList<Message> pendingMessages = new LinkedList<>();

    private TalkManager() {
    }

    public static TalkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setListener(TalkListener listener) {
        this.listener = listener;
    }

    private void showMessage(Message message) {
        if (listener != null) {
            listener.onMessageAdded(message);
        }
    }

    /**
     * With save false, the message is shown at once and marked showed, but it stays queued so the
     * next saving append stores it too. With save true, the whole queue goes to MessageManager. On
     * success only the messages not yet shown are shown, and then the queue is cleared. On error
     * the queue is kept and resent with the next saving append. For example, askQuestion followed
     * by sendAutoReply saves two messages but shows only the second from the callback.
     */
    private void appendMessage(Message message, boolean save) {
        pendingMessages.add(message);
        if (!save) {
            if (listener != null) {
                listener.onMessageAdded(message);
            }
            message.setShowed(true);
            return;
        }
        MessageManager.getInstance().appendMessages(pendingMessages, new BooleanCallback() {
            @Override
            public void onResult(boolean isError) {
                if (listener == null) {
                    return;
                }
                if (isError) {
                    listener.onError();
                } else {
                    for (Message msg : pendingMessages) {
                        if (!msg.isShowed()) {
                            listener.onMessageAdded(msg);
                        }
                    }
                    pendingMessages.clear();
                }
            }
        });
    }

    private void sendToServer(Message message) {
        // questionState must exist here, or this line throws.
        message.setQid(questionState.getQid());
        MessageManager.getInstance().sendMessage(message, new BooleanCallback() {
            @Override
            public void onResult(boolean isError) {
                if (listener == null) {
                    return;
                }
                if (isError) {
                    listener.onError();
                } else {
                    listener.onMessageSent(message);
                }
            }
        });
    }

    public void fetchAutoReplies() {
        MessageManager.getInstance().fetchAutoReplies(new AutoReplyCallback() {
            @Override
            public void onResult(boolean isError, AutoReplyResponse response) {
                // A null response counts as a failure. A good one is kept for sendNextAutoReply
                // and showOptions.
                if (isError || response == null) {
                    if (listener != null) {
                        listener.onAutoReplyFailed();
                    }
                } else {
                    autoReplyResponse = response;
                    if (listener != null) {
                        listener.onAutoReplyReady();
                    }
                }
            }
        });
    }

    private void loadQuestionState() {
        // Takes the last stored record, and saveQuestionState deletes every record before saving
        // its own.
        questionState = DataSupport.findLast(QuestionState.class);
        if (questionState == null) {
            questionState = new QuestionState();
            questionState.setLastQuestion(null);
            questionState.setLastReplyMsgId(-1);
        } else {
            AppQuestion appQuestion = questionState.getLastQuestion();
        }
        // Auto replies resume from the index saved by the previous session.
        replyIndex = questionState.getLastReplyIndex();
    }

    private void loadMessages() {
        // Messages come back synchronously and go to the listener whole, bypassing
        // pendingMessages.
        List<Message> messages = MessageManager.getInstance().getMessages();
        if (listener != null) {
            listener.onMessagesLoaded(messages);
        }
    }

    private void saveQuestionState() {
        // Deleting first leaves one state record after the save below.
        DataSupport.deleteAll(QuestionState.class);
        if (questionState != null) {
            questionState.clearSavedState();
            // The field is copied in because sendNextAutoReply advances only the field and not the
            // record.
            questionState.setLastReplyIndex(replyIndex);
            boolean saveResult = questionState.save();
            Log.i("TalkManager", "questionState save=" + saveResult);
        }
    }

    private void detachListener() {
        listener = null;
    }

    public void restore() {
        loadQuestionState();
        loadMessages();
    }

    public void askQuestion(AppQuestion question) {
        if (question == null) {
            return;
        }
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastQuestion(question);
        questionState.setState(0);
        Message message = Message.createAutoReplyTextMessage(question.getContent());
        // Not saved yet: it waits in pendingMessages and is stored with the next saving append.
        appendMessage(message, false);
    }

    public void sendAutoReply(String text) {
        Message message = Message.createAutoReplyTextMessage(text);
        appendMessage(message, true);
    }

    public void showOptions() {
        // Option messages bypass pendingMessages, so they are never saved.
        showMessage(Message.createOptionMessage(autoReplyResponse.questions));
    }

    public void sendNextAutoReply() {
        if (autoReplyResponse == null || autoReplyResponse.autoReplaysIsNull()) {
            Log.e("TalkManager", "自动回复消息列表获取失败");
            if (listener != null) {
                listener.onAutoReplyFailed();
            }
            return;
        }
        // The index is clamped into the list's range, so a stale index repeats the last reply.
        // With 3 replies and replyIndex 5, index 2 is sent and replyIndex becomes 3.
        replyIndex = Math.max(0, replyIndex);
        replyIndex = Math.min(autoReplyResponse.autoReplys.size() - 1, replyIndex);
        Message message = Message.createAutoReplyTextMessage(autoReplyResponse.autoReplys.get(replyIndex++).getReplyContent());
        // The first auto reply is shown without saving and followed by the question options.
        if (replyIndex == 1) {
            // replyIndex is 1 exactly when index 0 was just sent, and with a one-entry list every
            // call lands here.
            appendMessage(message, false);
            showOptions();
        } else {
            appendMessage(message, true);
        }
    }

    public boolean hasReplied(long  messageId) {
        // A message counts as replied when its id is at or below the stored id: a stored 50 covers
        // 42 and 50 but not 51. A fresh state stores -1.
        return questionState != null && questionState.getLastReplyMsgId() >= messageId;
    }

    public void markReplied(long messageId) {
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastReplyMsgId(messageId);
        questionState.setState(2);
    }

    public void sendUserText(String text) {
        Message message = Message.createUserTextMessage(text);
        sendToServer(message);
    }

    public void restart() {
        // Both the field and the record are reset, so the first reply and the options appear
        // again.
        replyIndex = 0;
        questionState.setLastReplyIndex(replyIndex);
        sendNextAutoReply();
    }

    public void closeSession(final long lastMsgId) {
        if (questionState == null) {
            questionState = new QuestionState();
        }
        // State changes only after the server confirms. On failure questionState keeps its
        // previous values.
        MessageManager.getInstance().closeSession(lastMsgId, new CloseCallback() {
            @Override
            public void onResult(boolean isSuccess) {

                if (isSuccess) {
                    questionState.setLastQuestion(null);
                    questionState.setState(1);
                    questionState.setLastReplyMsgId(lastMsgId);
                    // Both the record and the field return to 0, so the next sendNextAutoReply
                    // starts over with the first reply and the options.
                    questionState.setLastReplyIndex(0);
                    replyIndex = 0;
                    if (listener != null) {
                        listener.onSessionClosed();
                    }
                } else {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        });
    }

    public boolean isSolved() {
        return questionState != null && questionState.isSolved();
    }

    public void release() {
        // The state is saved while it is still current. Dropping the listener afterwards makes
        // late MessageManager callbacks skip their listener calls, and queued unsaved messages are
        // discarded.
        saveQuestionState();
        detachListener();
        pendingMessages.clear();
    }

    public void loadMessagesBefore(final long msgId) {
        MessageManager.getInstance().fetchHistory(msgId, new HistoryCallback() {
            @Override
            public void onResult(boolean isError, boolean hasMore, List<Message> messages) {
                if (isError || messages == null) {
                    if (listener != null) {
                        listener.onHistoryFailed();
                    }
                } else {
                    if (listener != null) {
                        // msgId is echoed back so the listener knows which message the page
                        // precedes. hasMore is not passed on.
                        listener.onHistoryLoaded(msgId, messages);
                    }
                }
            }
        });
    }

    public interface TalkListener {
        void onAutoReplyReady();

        void onAutoReplyFailed();

        void onMessageAdded(Message message);

        void onMessageSent(Message message);

        void onMessagesLoaded(List<Message> messages);

        /**
         * maxMsgId receives the msgId given to loadMessagesBefore.
         */
        void onHistoryLoaded(long maxMsgId, List<Message> messages);

        void onHistoryFailed();

        void onError();

        void onSessionClosed();
    }
}
