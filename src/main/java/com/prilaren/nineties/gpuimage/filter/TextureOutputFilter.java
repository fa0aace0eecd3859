/*
 * Adds render-to-texture shortcuts to GlFilter; both defaults forward to TextureOutputFilter$_CC,
 * which fills input slot 0 and draws.
 */
package com.prilaren.nineties.gpuimage.filter;

import com.prilaren.nineties.media.gl.FrameBuffer;

public interface TextureOutputFilter extends GlFilter {

	/**
	 * 拿上一层来的texture与行为参数混生成该层的结果
	 * @return 生成的fbo上texture的id，分辨率应与set的width，height一致
	 */
	default int renderToTexture(FrameBuffer frameBuffer, int inputTexture) {
		// The result is the FrameBuffer's own texture id, so it can feed the next filter's
		// updateTexture.
		return TextureOutputFilter$_CC.renderToTexture(this, frameBuffer, inputTexture);
	}

	default void renderWithIndex(int index) {
		TextureOutputFilter$_CC.renderWithIndex(this, index);
	}
}
