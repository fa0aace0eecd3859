/*
 * ActionListener that, on onAny, calls a static SplashActivity method with the SplashActivity it
 * was built with.
 */
package com.prilaren.nineties.activity;

import com.prilaren.nineties.dialog.ActionListener;

public final class _$$Lambda$SplashActivity$V8DflgKNBRHb4EmDgN9uj1Ve5vY implements ActionListener {
    private final SplashActivity f$0;

    public _$$Lambda$SplashActivity$V8DflgKNBRHb4EmDgN9uj1Ve5vY(SplashActivity splashActivity) {
        this.f$0 = splashActivity;
    }

    @Override
    public final void onAny() {
        SplashActivity._lambda$V8DflgKNBRHb4EmDgN9uj1Ve5vY(this.f$0);
    }
}
