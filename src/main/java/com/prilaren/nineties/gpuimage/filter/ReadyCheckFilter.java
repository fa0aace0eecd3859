/*
 * Two-input matrix filter whose readiness may skip input 1, but requiresSecondInput is private and
 * starts true with no setter here, so isReady needs both inputs.
 */
package com.prilaren.nineties.gpuimage.filter;

public class ReadyCheckFilter extends TextureMatrixFilter implements ReadyStateFilter {

	private boolean requiresSecondInput = true;

	public ReadyCheckFilter(String fragmentShader) {
		super(fragmentShader);
	}

	@Override public void addTarget(GlFilter filter) {
		attachTarget(filter, 0);
	}

	@Override public boolean isReady() {
		return super.isInput0Ready() && (!requiresSecondInput || super.isInput1Ready());
	}
}
