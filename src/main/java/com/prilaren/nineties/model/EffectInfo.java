/*
 * Pairs a GPU filter with a category, several short-named fields and a four-state FilterState
 * enum.
 */
package com.prilaren.nineties.model;

import com.prilaren.nineties.gpuimage.GpuFilter;

public class EffectInfo {
    public GpuFilter filter;

    public String fn;
    public String category;
    public String dn;
    public int fs;
    public int hot;

    public enum FilterState{
        FREE,
        PRO,
        LIMIT_FREE,
        NEW,
    }
}
