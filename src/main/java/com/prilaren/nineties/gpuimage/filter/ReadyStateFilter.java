/*
 * Adds nothing to TwoStateFilter, so readiness still needs inputs 0 and 1 both marked.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface ReadyStateFilter extends TwoStateFilter {

}
