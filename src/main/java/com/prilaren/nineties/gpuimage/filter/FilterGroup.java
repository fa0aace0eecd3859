/*
 * A filter group with no behaviour of its own, tagged with the StatelessFilter interface.
 */
package com.prilaren.nineties.gpuimage.filter;

public class FilterGroup<T extends GlFilter> extends BaseFilterGroup<T> implements StatelessFilter {
}
