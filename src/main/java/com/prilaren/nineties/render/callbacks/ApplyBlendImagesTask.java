/*
 * Packages a deferred call as a Runnable: the renderer, image list and two booleans given at
 * construction are passed unchanged to BaseRenderer.lambdaApplyBlendImages whenever run executes.
 */
package com.prilaren.nineties.render.callbacks;

import java.util.List;

public final class ApplyBlendImagesTask implements Runnable {
    private final BaseRenderer renderer;
    private final List images;
    private final boolean flag;
    private final boolean flag2;

    public ApplyBlendImagesTask(BaseRenderer renderer, List images, boolean flag, boolean flag2) {
        this.renderer = renderer;
        // The list reference is kept as given, so edits made before run are what gets forwarded.
        this.images = images;
        this.flag = flag;
        this.flag2 = flag2;
    }

    @Override public final void run() {
        BaseRenderer.lambdaApplyBlendImages(renderer, images, flag, flag2);
    }
}
