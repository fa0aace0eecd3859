/*
 * Static bodies for TextureOutputFilter's default methods; each one stores a texture in input slot
 * 0 and then draws.
 */
package com.prilaren.nineties.gpuimage.filter;

import com.prilaren.nineties.media.gl.FrameBuffer;

public final /* synthetic */ class TextureOutputFilter$_CC {
    /**
     * Example: with input texture 5, slot 0 gets 5, the filter draws into frameBuffer, and that
     * buffer's texture id is returned for the next stage.
     */
    public static int renderToTexture(TextureOutputFilter _this, FrameBuffer frameBuffer, int inputTexture) {
        _this.updateTexture(0, inputTexture);
        _this.draw(frameBuffer);
        return frameBuffer.getTextureId();
    }

    public static void renderWithIndex(TextureOutputFilter _this, int index) {
        // drawFrame is called rather than draw, so no FrameBuffer is bound here.
        _this.updateTexture(0, index);
        _this.drawFrame();
    }
}
