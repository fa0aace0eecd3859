package com.prilaren.nineties.gpuimage.filter;

public interface FilterArray<T extends GlFilter> extends GlFilter {

	void setRenderOrder(int... indexes);

	/**
	 * A null or empty array leaves the indexes unchanged. Otherwise each filter is mapped through
	 * indexOfFilter, in order, and that becomes the render order.
	 */
	default void addFilters(T... filters) {
		if (filters == null || filters.length <= 0) {
			return;
		}
		int[] indexes = new int[filters.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = indexOfFilter(filters[i]);
		}
		setRenderOrder(indexes);
	}

	int indexOfFilter(T t);

	default void removeFilter(T t) {
		if (t == null) {
			return;
		}
		setOutputIndex(indexOfFilter(t));
	}

	void setOutputIndex(int index);
}
