/*
 * Adapts CdnFailureListener to EditActivity: the failure-dialog callback goes to a static
 * EditActivity method, together with the activity captured at construction.
 */
package com.prilaren.nineties.activity;

import com.prilaren.cdn.CdnFailureListener;

public final class _$$Lambda$EditActivity$n35Ius2ZGJJQQD4VDk7Myw2OdXY implements CdnFailureListener {
    private final EditActivity f$0;

    public _$$Lambda$EditActivity$n35Ius2ZGJJQQD4VDk7Myw2OdXY(EditActivity editActivity) {
        this.f$0 = editActivity;
    }

    @Override
    public final void onPopServiceFailedDialog() {
        EditActivity._lambda$n35Ius2ZGJJQQD4VDk7Myw2OdXY(this.f$0);
    }
}
