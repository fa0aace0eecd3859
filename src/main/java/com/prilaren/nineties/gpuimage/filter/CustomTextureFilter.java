/*
 * Wraps a TwoStateFilter and forwards nearly every call to it, while one of its two input slots is
 * fed from a texture supplier. The constructor's idx fixes which slot, textureIndex, takes
 * upstream textures, and the supplied texture always goes into the other slot. Supplier fetches
 * are posted through the wrapped filter's runOnDraw rather than run at once. Readiness depends on
 * input 0 alone, and release deletes the last supplied texture after releasing the target.
 */
package com.prilaren.nineties.gpuimage.filter;

import android.opengl.GLES20;
import android.util.Log;

import com.annimon.stream.function.Supplier;
import com.prilaren.nineties.media.gl.FrameBuffer;

public class CustomTextureFilter extends TextureFilter {

	/**
	 * -1 means no supplied texture is held, and deleteTexture then does nothing.
	 */
	private int textureId = -1;

	private int textureIndex = 0;

	private Supplier<Integer> textureSupplier;

	/**
	 * Assigned only after the superclass constructor returns, which is why runOnDraw checks it for
	 * null.
	 */
	protected final TwoStateFilter target;

	public CustomTextureFilter(TwoStateFilter filter, Supplier<Integer> textureSupplier, int idx) {
		target = filter;
		setTextureSupplier(textureSupplier);

		textureIndex = idx;

		// hand pending draw tasks over to the wrapped filter
		for (Runnable runnable : runOnDraw) {
			target.runOnDraw(runnable);
		}
		// Clearing keeps the inherited list from holding tasks that now sit in the target's queue.
		runOnDraw.clear();
		// Posts one initial supplier fetch to the target instead of running it here.
		scheduleUpdate();
	}

	private void deleteTexture() {
		if (textureId != -1) {
			// Resetting to -1 keeps a second release from deleting the same id again.
			GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
			textureId = -1;
		}
	}

	private int currentIndex() {
		return textureIndex;
	}

	private int otherIndex() {
		// Example: textureIndex 0 gives 1, and any nonzero value, such as 1, gives 0.
		return textureIndex == 0 ? 1 : 0;
	}

	private void updateFromSupplier() {
		try {
			// A null from the supplier fails on unboxing, and that exception, like any other here,
			// is logged, so updateTexture is skipped for this fetch.
			textureId = textureSupplier.get();

			// Only the most recent id is kept in textureId, so that is the one release deletes.
			target.updateTexture(otherIndex(), textureId);
		} catch (Exception e) {
			Log.e(tag, "updateCustomTex: ", e);
		}
	}

	@Override public void setIndex(int index) {
		target.setIndex(index);
	}

	protected final void setTextureSupplier(Supplier<Integer> textureSupplier) {
		this.textureSupplier = textureSupplier;
	}

	protected final void scheduleUpdate() {
		// Each call posts one more fetch, so calling it again later refreshes the supplied
		// texture.
		runOnDraw(this::updateFromSupplier);
	}

	@Override public void attachTarget(GlFilter filter, int index) {
		target.attachTarget(filter, index);
	}

	@Override public void draw(FrameBuffer frameBuffer) {
		target.draw(frameBuffer);
	}

	@Override
	public void runOnDraw(Runnable runnable) {
		// A task posted before target is assigned is not queued anywhere.
		if (target != null) {
			target.runOnDraw(runnable);
		}
	}

	@Override public void setSize(int width, int height) {
		target.setSize(width, height);
	}

	@Override public void initialize() {
		target.initialize();
	}

	/**
	 * The given index is ignored and upstream textures always go to textureIndex. Example: with
	 * idx 1, updateTexture(0, t) lands in slot 1.
	 */
	@Override public void updateTexture(int index, int inputTexture) {
		target.updateTexture(currentIndex(), inputTexture);
	}

	@Override public void release() {
		target.release();
		deleteTexture();
	}

	@Override public void markInputReady(int index) {
		target.markInputReady(currentIndex());
		// isReady checks input 0, which holds the supplied texture when textureIndex is not 0.
		if (otherIndex() == 0) {
			target.markInputReady(otherIndex());
		}
	}

	@Override public void onInit() {
		target.onInit();
	}

	@Override public void onDestroy() {
		target.onDestroy();
	}

	@Override public void drawFrame() {
		target.drawFrame();
	}

	@Override public boolean isReady() {
		// In both layouts markInputReady marks slot 0: with idx 0 directly, and with idx 1 through
		// the extra call.
		return target.isInput0Ready();
	}

	@Override public void reset() {
		target.reset();
	}
}
