/*
 * Defers a size change: width and height captured at construction are passed, width first, with
 * the renderer to BaseRenderer.lambdaSetSurfaceSize when run executes.
 */
package com.prilaren.nineties.render.callbacks;

public final class SetSurfaceSizeTask implements Runnable {
    private final BaseRenderer renderer;
    private final int width;
    private final int height;

    public SetSurfaceSizeTask(BaseRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetSurfaceSize(renderer, width, height);
    }
}
