/*
 * Tag interface over GlFilter that declares nothing and adds no behaviour.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface PassThroughFilter extends GlFilter {
}
