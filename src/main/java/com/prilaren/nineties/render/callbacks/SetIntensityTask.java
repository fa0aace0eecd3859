/*
 * Stores a renderer and one float, and on run passes them to BaseRenderer.lambdaSetIntensity,
 * letting the change be applied later.
 */
package com.prilaren.nineties.render.callbacks;

public final class SetIntensityTask implements Runnable {
    private final BaseRenderer renderer;
    private final float intensity;

    public SetIntensityTask(BaseRenderer renderer, float intensity) {
        this.renderer = renderer;
        this.intensity = intensity;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetIntensity(renderer, intensity);
    }
}
