package com.prilaren.feedback.message;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.feedback.http.HttpErrorType;
import com.prilaren.feedback.http.HttpManager;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.message.callback.AutoReplyCallback;
import com.prilaren.feedback.message.callback.BooleanCallback;
import com.prilaren.feedback.message.callback.CloseCallback;
import com.prilaren.feedback.message.callback.HistoryCallback;
import com.prilaren.nineties.util.ThreadUtil;
import com.prilaren.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's messages on the feedback server (FeedbackManager's server_url) and the ones this
 * visit has seen. Every callback runs on the main thread.
 */
public class MessageManager {
    private static final MessageManager instance = new MessageManager();

    private final List<Message> messages = new ArrayList<>();

    public static MessageManager getInstance() {
        return instance;
    }

    /** The messages loaded or sent so far, oldest first. */
    public synchronized List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    /** Stores the messages on the server, which gives them their ids. */
    public void appendMessages(List<Message> pending, final BooleanCallback callback) {
        post("messages", JsonUtils.toJson(pending), response -> {
            List<Message> stored = JsonUtils.fromJson(response, new TypeReference<List<Message>>() {});
            for (int i = 0; i < stored.size() && i < pending.size(); i++) {
                pending.get(i).msgId = stored.get(i).msgId;
            }
            remember(pending);
            return true;
        }, ok -> callback.onResult(!ok));
    }

    public void sendMessage(Message message, BooleanCallback callback) {
        List<Message> one = new ArrayList<>();
        one.add(message);
        appendMessages(one, callback);
    }

    public void fetchAutoReplies(final AutoReplyCallback callback) {
        String url = FeedbackManager.getInstance().buildUrl("auto_reply");
        if (url == null) {
            callback.onResult(true, null);
            return;
        }
        HttpManager.getInstance().request(url, new HttpManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                AutoReplyResponse replies = JsonUtils.parseObject(response, AutoReplyResponse.class);
                ThreadUtil.postToMainThread(() -> callback.onResult(replies == null, replies));
            }

            @Override
            public void onFailure(HttpErrorType type, String msg) {
                ThreadUtil.postToMainThread(() -> callback.onResult(true, null));
            }
        });
    }

    /** The messages before beforeMsgId (0: the newest ones). */
    public void fetchHistory(long beforeMsgId, final HistoryCallback callback) {
        String url = FeedbackManager.getInstance().buildUrl("history");
        if (url == null) {
            callback.onResult(true, false, null);
            return;
        }
        HttpManager.getInstance().request(url + "&before=" + beforeMsgId, new HttpManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                History history = JsonUtils.parseObject(response, History.class);
                if (history != null && history.messages != null) {
                    synchronized (MessageManager.this) {
                        merge(messages, history.messages);
                    }
                }
                ThreadUtil.postToMainThread(() -> callback.onResult(history == null, history != null && history.hasMore,
                        history == null ? null : history.messages));
            }

            @Override
            public void onFailure(HttpErrorType type, String msg) {
                ThreadUtil.postToMainThread(() -> callback.onResult(true, false, null));
            }
        });
    }

    /**
     * Adds each message the list does not hold yet (by id) in id order: before the first held one
     * with a larger id or with none (shown but not saved on the server).
     */
    public static void merge(List<Message> into, List<Message> more) {
        for (Message message : more) {
            boolean held = false;
            for (Message old : into) {
                held |= old.msgId == message.msgId;
            }
            if (held) {
                continue;
            }
            int at = 0;
            while (at < into.size() && into.get(at).msgId != 0
                    && into.get(at).msgId < message.msgId) {
                at++;
            }
            into.add(at, message);
        }
    }

    /** Marks the chat solved up to lastMsgId. */
    public void closeSession(long lastMsgId, final CloseCallback callback) {
        post("close", "{\"lastMsgId\":" + lastMsgId + "}", response -> true, callback::onResult);
    }

    private synchronized void remember(List<Message> sent) {
        messages.addAll(sent);
    }

    private interface Reader {
        boolean read(String response) throws Exception;
    }

    private interface Outcome {
        void done(boolean ok);
    }

    private void post(String path, String json, final Reader reader, final Outcome outcome) {
        String url = FeedbackManager.getInstance().buildUrl(path);
        if (url == null) {
            outcome.done(false);
            return;
        }
        HttpManager.getInstance().post(url, json, new HttpManager.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                boolean ok;
                try {
                    ok = reader.read(response);
                } catch (Exception e) {
                    ok = false;
                }
                final boolean result = ok;
                ThreadUtil.postToMainThread(() -> outcome.done(result));
            }

            @Override
            public void onFailure(HttpErrorType type, String msg) {
                ThreadUtil.postToMainThread(() -> outcome.done(false));
            }
        });
    }

    /** The history answer: oldest first. */
    public static class History {
        public boolean hasMore;
        public List<Message> messages;
    }
}
