/*
 * Composite tag that also gains TextureOutputFilter's renderToTexture and renderWithIndex
 * defaults.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface RenderableCompositeFilter extends CompositeFilter, TextureOutputFilter {

}
