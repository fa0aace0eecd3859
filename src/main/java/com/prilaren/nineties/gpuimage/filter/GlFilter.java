/*
 * Contract for one GL stage in a filter chain: it is initialized, sized, given input textures by
 * slot index, and draws into a given FrameBuffer or the current target. Callers store textures
 * with updateTexture and call markInputReady per slot, then check isReady; reset clears that
 * state.
 */
package com.prilaren.nineties.gpuimage.filter;

import com.prilaren.nineties.media.gl.FrameBuffer;

public interface GlFilter {

	void onInit();
	void initialize();
	void reset();

	void onDestroy();
	void release();

	void setIndex(int index);

	void setSize(int width, int height);

	/**
	 * 拿上一层来的texture与行为参数混生成该层的结果
	 * @param frameBuffer 用frameBuffer封装过的fbo对象，fbo上texture的分辨率应与set的width，height一致；
	 */
	void draw(FrameBuffer frameBuffer);
	void drawFrame();

	/**
	 * 将inputTexture保存到内部
	 * @param textureId 上一级生成的texture
	 */
	void updateTexture(int index, int textureId);

	void runOnDraw(Runnable runnable);

	void attachTarget(GlFilter glFilter, int index);

	/**
	 * Shorthand for attachTarget with index 0.
	 */
	default void addTarget(GlFilter glFilter) {
		GlFilter$_CC.addTarget(this, glFilter);
	}
	boolean isReady();
	void markInputReady(int index);
}
