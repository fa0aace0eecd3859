/*
 * Fragment-shader filter built on ReadyCheckFilter and tagged with StatelessFilter; it adds no
 * behaviour.
 */
package com.prilaren.nineties.gpuimage.filter;

public class SourceShaderFilter extends ReadyCheckFilter
        implements StatelessFilter {
    public SourceShaderFilter(String fragmentShaderCode) {
        super(fragmentShaderCode);
    }
}
