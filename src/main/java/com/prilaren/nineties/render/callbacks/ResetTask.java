/*
 * Turns a call to BaseRenderer.lambdaReset on the stored renderer into a Runnable that can be
 * posted.
 */
package com.prilaren.nineties.render.callbacks;

public final class ResetTask implements Runnable {
    private final BaseRenderer renderer;

    public ResetTask(BaseRenderer renderer) {
        this.renderer = renderer;
    }

    @Override public final void run() {
        BaseRenderer.lambdaReset(renderer);
    }
}
