/*
 * Callback told whether something became active or inactive.
 */
package com.prilaren.feedback.message.listener;

public interface OnToggleListener {
    void onToggle(boolean active);
}
