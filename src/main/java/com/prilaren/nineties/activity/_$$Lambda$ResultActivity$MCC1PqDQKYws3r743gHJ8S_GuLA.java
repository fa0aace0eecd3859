/*
 * Runnable that keeps a ResultActivity from construction and gives it to a static ResultActivity
 * method each time it runs.
 */
package com.prilaren.nineties.activity;

public final class _$$Lambda$ResultActivity$MCC1PqDQKYws3r743gHJ8S_GuLA implements Runnable {
    private final ResultActivity f$0;

    public _$$Lambda$ResultActivity$MCC1PqDQKYws3r743gHJ8S_GuLA(ResultActivity resultActivity) {
        this.f$0 = resultActivity;
    }

    @Override
    public final void run() {
        ResultActivity._lambda$MCC1PqDQKYws3r743gHJ8S_GuLA(this.f$0);
    }
}
