/*
 * Tag type that is a GlFilter, PassThroughFilter and StatelessFilter at once, and declares nothing
 * itself.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface CompositeFilter extends GlFilter, PassThroughFilter, StatelessFilter {

}
