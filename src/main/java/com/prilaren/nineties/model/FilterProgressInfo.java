/*
 * Has the same shape as EffectProgressInfo, but for filters: start and end times, bar colour,
 * state code, name and GPU filter, all set by the constructor into public mutable fields.
 */
package com.prilaren.nineties.model;

import com.prilaren.nineties.gpuimage.GpuFilter;

public class FilterProgressInfo {
    public long startTime;
    public long endTime;
    public int barColor;
    public int filterState;
    public String filterName;
    public GpuFilter filter;

    public FilterProgressInfo(long startTime, long endTime, int barColor, int filterState, String filterName, GpuFilter filter) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.barColor = barColor;
        this.filterState = filterState;
        this.filterName = filterName;
        this.filter = filter;
    }
}
