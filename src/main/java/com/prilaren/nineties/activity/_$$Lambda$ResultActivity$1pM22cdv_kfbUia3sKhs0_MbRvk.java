/*
 * Runnable that holds one ResultActivity and, when run, passes it to a static ResultActivity
 * method.
 */
package com.prilaren.nineties.activity;

public final class _$$Lambda$ResultActivity$1pM22cdv_kfbUia3sKhs0_MbRvk implements Runnable {
    private final ResultActivity f$0;

    public _$$Lambda$ResultActivity$1pM22cdv_kfbUia3sKhs0_MbRvk(ResultActivity resultActivity) {
        this.f$0 = resultActivity;
    }

    @Override
    public final void run() {
        ResultActivity._lambda$1pM22cdv_kfbUia3sKhs0_MbRvk(this.f$0);
    }
}
