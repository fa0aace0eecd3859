package com.prilaren.nineties.gpuimage.filter;

public interface FilterArray<T extends GlFilter> extends GlFilter {

	void setIndexes(int... indexes);

	/**
	 * A null or empty array leaves the indexes unchanged. Otherwise each filter is mapped through
	 * indexOf, in order.
	 */
	default void setFilters(T... filters) {
		if (filters == null || filters.length <= 0) {
			return;
		}
		int[] indexes = new int[filters.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = indexOf(filters[i]);
		}
		setIndexes(indexes);
	}

	int indexOf(T t);

	default void markReady(T t) {
		if (t == null) {
			return;
		}
		markReady(indexOf(t));
	}

	void markReady(int index);
}
