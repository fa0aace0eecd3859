/*
 * Single no-argument callback the dialogs call on a chosen button or on dismissal.
 */
package com.prilaren.nineties.dialog;

public interface ActionListener {
    void onAny();
}
