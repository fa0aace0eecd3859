/*
 * Joins FilterArray's indexed filter handling with TextureOutputFilter's render-to-texture
 * defaults and declares no members of its own.
 */
package com.prilaren.nineties.gpuimage.filter;

public interface ArrayOutputFilter<T extends GlFilter> extends FilterArray<T>, TextureOutputFilter {
}
