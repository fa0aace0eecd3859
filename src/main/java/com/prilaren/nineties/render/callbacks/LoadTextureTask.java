/*
 * Defers a texture load: the renderer, path and flag captured at construction are passed unchanged
 * to BaseRenderer.lambdaLoadTexture each time run is called.
 */
package com.prilaren.nineties.render.callbacks;

public final class LoadTextureTask implements Runnable {
    private final BaseRenderer renderer;
    private final String path;
    private final boolean flag;

    public LoadTextureTask(BaseRenderer renderer, String path, boolean flag) {
        this.renderer = renderer;
        this.path = path;
        this.flag = flag;
    }

    @Override public final void run() {
        BaseRenderer.lambdaLoadTexture(renderer, path, flag);
    }
}
