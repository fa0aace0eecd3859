package com.prilaren.feedback.message.listener;

/**
 * Receives the number of feedback replies the user has not read yet.
 */
public interface FeedbackMessageListener {
    void onUnreadCount(int unreadMsgCount);
}
