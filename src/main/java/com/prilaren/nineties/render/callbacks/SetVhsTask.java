/*
 * Carries a renderer, a float array and a flag to BaseRenderer.lambdaSetVhs on run.
 */
package com.prilaren.nineties.render.callbacks;

public final class SetVhsTask implements Runnable {
    private final BaseRenderer renderer;
    private final float[] vhs;
    private final boolean flag;

    public SetVhsTask(BaseRenderer renderer, float[] vhs, boolean flag) {
        this.renderer = renderer;
        // Only the array reference is kept, so values written into it before run are the ones
        // forwarded.
        this.vhs = vhs;
        this.flag = flag;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetVhs(renderer, vhs, flag);
    }
}
