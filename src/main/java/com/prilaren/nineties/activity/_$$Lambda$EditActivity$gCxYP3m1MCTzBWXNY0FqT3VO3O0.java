/*
 * Runnable that keeps an EditActivity from construction and hands it to a static EditActivity
 * method each time it runs.
 */
package com.prilaren.nineties.activity;

public final class _$$Lambda$EditActivity$gCxYP3m1MCTzBWXNY0FqT3VO3O0 implements Runnable {
    private final EditActivity f$0;

    public _$$Lambda$EditActivity$gCxYP3m1MCTzBWXNY0FqT3VO3O0(EditActivity editActivity) {
        this.f$0 = editActivity;
    }

    @Override
    public final void run() {
        EditActivity._lambda$gCxYP3m1MCTzBWXNY0FqT3VO3O0(this.f$0);
    }
}
