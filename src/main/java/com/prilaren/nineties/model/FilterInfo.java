/*
 * Pairs a GPU filter with a category, three short-named fields and a four-state FilterState enum.
 */
package com.prilaren.nineties.model;

import com.prilaren.nineties.gpuimage.GpuFilter;

public class FilterInfo {
    public GpuFilter filter;

    public String fn;
    public String category;
    public String dn;
    public int fs;
    public enum FilterState{
        FREE,
        PRO,
        LIMIT_FREE,
        NEW,
    }
}
