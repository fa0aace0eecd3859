/*
 * Asset-backed texture filter that uses texture unit 0 and is tagged with the StatelessFilter
 * interface.
 */
package com.prilaren.nineties.gpuimage.filter;

public class AssetSourceFilter extends AssetTextureFilter implements StatelessFilter {
    public AssetSourceFilter(TwoStateFilter filter, String path) {
        super(filter, path);
    }
}
