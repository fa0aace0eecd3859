/*
 * Callback that receives a new on/off state as a boolean.
 */
package com.prilaren.feedback.message.listener;

public interface OnStateChangeListener {
    void onStateChanged(boolean isOn);
}
