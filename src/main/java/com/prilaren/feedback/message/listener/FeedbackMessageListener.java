package com.prilaren.feedback.message.listener;

/**
 * Receives the new position each time it changes.
 */
public interface FeedbackMessageListener {
    void onPositionChanged(int newPosition);
}
