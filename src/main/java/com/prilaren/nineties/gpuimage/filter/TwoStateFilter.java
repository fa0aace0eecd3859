/*
 * Readiness over two inputs: isReady needs both input 0 and input 1 ready.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface TwoStateFilter extends GlFilter {

	boolean isInput0Ready();

	boolean isInput1Ready();

	@Override
	default boolean isReady() {
		return isInput0Ready() && isInput1Ready();
	}
}
