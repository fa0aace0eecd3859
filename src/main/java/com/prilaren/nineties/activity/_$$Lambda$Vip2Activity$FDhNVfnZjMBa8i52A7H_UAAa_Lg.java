/*
 * Runnable that carries a Vip2Activity and a float, both fixed at construction; run passes both
 * unchanged to a static Vip2Activity method.
 */
package com.prilaren.nineties.activity;

public final class _$$Lambda$Vip2Activity$FDhNVfnZjMBa8i52A7H_UAAa_Lg implements Runnable {
    private final Vip2Activity f$0;
    private final float f$1;

    public _$$Lambda$Vip2Activity$FDhNVfnZjMBa8i52A7H_UAAa_Lg(Vip2Activity vip2Activity, float f) {
        this.f$0 = vip2Activity;
        this.f$1 = f;
    }

    @Override
    public final void run() {
        Vip2Activity._lambda$FDhNVfnZjMBa8i52A7H_UAAa_Lg(this.f$0, this.f$1);
    }
}
