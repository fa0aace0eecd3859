/*
 * Runnable that holds one EditActivity and, when run, passes it to a static EditActivity method.
 */
package com.prilaren.nineties.activity;

public final class _$$Lambda$EditActivity$9dNB86_8_Px6vPx7a1TC0jq8KnA implements Runnable {
    private final EditActivity f$0;

    public _$$Lambda$EditActivity$9dNB86_8_Px6vPx7a1TC0jq8KnA(EditActivity editActivity) {
        this.f$0 = editActivity;
    }

    @Override
    public final void run() {
        EditActivity._lambda$9dNB86_8_Px6vPx7a1TC0jq8KnA(this.f$0);
    }
}
