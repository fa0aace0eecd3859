/*
 * Tag interface over GlFilter with no members of its own.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface StatelessFilter extends GlFilter {
}
