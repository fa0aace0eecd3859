/*
 * Callbacks for the three outcomes of the VIP prompt dialog.
 */
package com.prilaren.nineties.dialog;

public interface VipTipListener {
    void onVipClick();
    void onRemoveVipClick();
    void onCancel();
}
