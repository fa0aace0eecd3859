/*
 * Readiness over four inputs: isReady holds only when inputs 0 to 3 all report ready, checked in
 * that order.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface FourStateFilter extends GlFilter {

	boolean isInput0Ready();

	boolean isInput1Ready();

	boolean isInput2Ready();

	boolean isInput3Ready();

	@Override default boolean isReady() {
		return isInput0Ready() &&
				isInput1Ready() &&
				isInput2Ready() &&
				isInput3Ready();
	}
}
