/*
 * Readiness over three inputs: isReady holds only when inputs 0, 1 and 2 all report ready.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface ThreeStateFilter extends GlFilter {

	boolean isInput0Ready();

	boolean isInput1Ready();

	boolean isInput2Ready();

	@Override default boolean isReady() {
		return isInput0Ready() &&
				isInput1Ready() &&
				isInput2Ready();
	}
}
