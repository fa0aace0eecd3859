/*
 * Captures a renderer, a filter name and a float value, then passes all three in that order to
 * BaseRenderer.lambdaSetFilter when run executes.
 */
package com.prilaren.nineties.render.callbacks;

public final class SetFilterTask implements Runnable {
    private final BaseRenderer renderer;
    private final String name;
    private final float value;

    public SetFilterTask(BaseRenderer renderer, String name, float value) {
        this.renderer = renderer;
        this.name = name;
        this.value = value;
    }

    @Override public final void run() {
        BaseRenderer.lambdaSetFilter(renderer, name, value);
    }
}
