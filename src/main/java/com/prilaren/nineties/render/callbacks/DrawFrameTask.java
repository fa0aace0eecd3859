/*
 * Wraps a renderer in a Runnable whose run calls BaseRenderer.lambdaDrawFrame with it, so a frame
 * draw can be queued.
 */
package com.prilaren.nineties.render.callbacks;

public final class DrawFrameTask implements Runnable {
    private final BaseRenderer renderer;

    public DrawFrameTask(BaseRenderer renderer) {
        this.renderer = renderer;
    }

    @Override public final void run() {
        BaseRenderer.lambdaDrawFrame(renderer);
    }
}
