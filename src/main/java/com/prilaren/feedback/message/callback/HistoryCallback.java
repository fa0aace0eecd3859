package com.prilaren.feedback.message.callback;

import com.prilaren.feedback.message.Message;

import java.util.List;

/**
 * Messages before a given one, oldest first; hasMore when older ones remain.
 */
public interface HistoryCallback {
    void onResult(boolean isError, boolean hasMore, List<Message> messages);
}
