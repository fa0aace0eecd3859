/*
 * Click listener that passes the captured Vip2Activity and the clicked view to a static
 * Vip2Activity method.
 */
package com.prilaren.nineties.activity;

import android.view.View;

public final class _$$Lambda$Vip2Activity$GA4TnWKX62irAFW0XwPJPisx3Zg implements View.OnClickListener {
    private final Vip2Activity f$0;

    public _$$Lambda$Vip2Activity$GA4TnWKX62irAFW0XwPJPisx3Zg(Vip2Activity vip2Activity) {
        this.f$0 = vip2Activity;
    }

    @Override
    public final void onClick(View view) {
        Vip2Activity._lambda$GA4TnWKX62irAFW0XwPJPisx3Zg(this.f$0, view);
    }
}
