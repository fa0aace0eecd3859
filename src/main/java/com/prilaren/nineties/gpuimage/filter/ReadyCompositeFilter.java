/*
 * Composite tag that also takes TwoStateFilter's isReady default, so readiness needs inputs 0 and
 * 1.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface ReadyCompositeFilter extends CompositeFilter, ReadyStateFilter {

}
