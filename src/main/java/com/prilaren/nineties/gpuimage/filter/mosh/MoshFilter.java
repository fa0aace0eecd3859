/*
 * Builds an AssetTextureFilter from a new DefaultShader and the given string, adding nothing else.
 */
package com.prilaren.nineties.gpuimage.filter.mosh;

import com.prilaren.nineties.gpuimage.filter.AssetTextureFilter;
import com.prilaren.nineties.gpuimage.shader.DefaultShader;

public class MoshFilter extends AssetTextureFilter {
	public MoshFilter(String frag) {
		super(new DefaultShader(), frag);
	}
}
