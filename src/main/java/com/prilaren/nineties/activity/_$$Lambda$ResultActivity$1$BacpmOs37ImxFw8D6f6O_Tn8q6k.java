/*
 * Runnable that captures a ResultActivity$1 instance and hands it to that class's static method
 * when run.
 */
package com.prilaren.nineties.activity;

public final class _$$Lambda$ResultActivity$1$BacpmOs37ImxFw8D6f6O_Tn8q6k implements Runnable {
    private final ResultActivity$1 f$0;

    public _$$Lambda$ResultActivity$1$BacpmOs37ImxFw8D6f6O_Tn8q6k(ResultActivity$1 callback) {
        this.f$0 = callback;
    }

    @Override
    public final void run() {
        ResultActivity$1._lambda$BacpmOs37ImxFw8D6f6O_Tn8q6k(this.f$0);
    }
}
