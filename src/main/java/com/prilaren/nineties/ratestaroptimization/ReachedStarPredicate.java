/*
 * IntPredicate that fixes an owner and an x value at construction, then answers each test(i) with
 * the static StarDialogFragment$1.isStarReached(owner, x, i).
 */
package com.prilaren.nineties.ratestaroptimization;

public final class ReachedStarPredicate implements com.annimon.stream.function.IntPredicate {
    private final StarDialogFragment$1 owner;
    private final float x;

    public ReachedStarPredicate(StarDialogFragment$1 owner, float x) {
        this.owner = owner;
        this.x = x;
    }

    @Override
    public final boolean test(int i) {
        return StarDialogFragment$1.isStarReached(this.owner, this.x, i);
    }
}
