/*
 * Captures a renderer, a flag and a path for BaseRenderer.lambdaSetMaskTexture; note the flag
 * comes before the path, matching the order run passes them.
 */
package com.prilaren.nineties.render.callbacks;

public final class SetMaskTextureTask implements Runnable {
    private final BaseRenderer renderer;
    private final boolean flag;
    private final String path;

    public SetMaskTextureTask(BaseRenderer renderer, boolean flag, String path) {
        this.renderer = renderer;
        this.flag = flag;
        this.path = path;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetMaskTexture(renderer, flag, path);
    }
}
