/*
 * Static helper behind GlFilter.addTarget that attaches the given filter at input index 0.
 */
package com.prilaren.nineties.gpuimage.filter;

public final /* synthetic */ class GlFilter$_CC {
    public static void addTarget(GlFilter _this, GlFilter glFilter) {
        _this.attachTarget(glFilter, 0);
    }
}
