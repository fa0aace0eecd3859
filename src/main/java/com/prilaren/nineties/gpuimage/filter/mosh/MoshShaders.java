/*
 * Maps effect names to shader asset files and loads their text through EncryptShaderUtil, putting
 * a macro header in front so that shader text can use iChannel0, iChannel1, texture and fragColor.
 * getShaderSource looks a name up in the table, getAssetShaderSource takes a path directly, and
 * createLookupFilter builds a MoshFilter from a lookup asset path.
 */
package com.prilaren.nineties.gpuimage.filter.mosh;

import com.prilaren.utils.EncryptShaderUtil;

import java.util.HashMap;
import java.util.Map;

public class MoshShaders {

	/**
	 * Filled once in the static block; keys are the names callers pass to getShaderSource, and
	 * values are file names under the glsl folder.
	 */
	private static final Map<String, String> shaderNames;

	static {
		shaderNames = new HashMap<>();
		shaderNames.put("pixelate", "kMoshPixelate");
		shaderNames.put("slices", "kMoshSlices");
		shaderNames.put("noiseDisplace", "kMoshMelt");
		shaderNames.put("shake", "kMoshShake");
		shaderNames.put("solarize", "kMoshSolarize");
		shaderNames.put("posterize", "kMoshPosterize");
		shaderNames.put("badtv", "kMoshBadTV");
		shaderNames.put("linocut", "kMoshLinocut");
		shaderNames.put("rgb", "kMoshRGBShift");
		shaderNames.put("mirror", "kMoshMirror");
		shaderNames.put("glow", "kMoshGlow");
		shaderNames.put("brightness", "kMoshBrightnessContrast");
		shaderNames.put("tilt", "kMoshTiltShift");
		shaderNames.put("smear", "kMoshSmear");
		shaderNames.put("glitcher", "kMoshJitter");
		shaderNames.put("polar", "JYIPolarPixelateFilter");
		shaderNames.put("wobble", "kJYIWobbleFragmentShaderString");
		shaderNames.put("edges", "kJYIEdgesFragmentShaderString");
		shaderNames.put("dotmatrix", "kJYIDotMatrixFragmentShaderString");
		shaderNames.put("duoTone", "kJYIDuoTuneFragmentShaderString");
		shaderNames.put("dotscreen", "kJYIHalfToneFragmentShaderString");
		shaderNames.put("rainbow", "kJYIRainbowFragmentShaderString");
		shaderNames.put("scanlines", "kJYIScanlinesFragmentShaderString");
		shaderNames.put("huesat", "kJYIHueSaturationFragmentShaderString");
		shaderNames.put("vignette", "kJYIVignetteFragmentShaderString");
		shaderNames.put("barrelBlur", "kJYIBarrelBlurFragmentShaderString");
		shaderNames.put("shadows", "kJYIShadowShaderString");
		shaderNames.put("highlights", "kJYIHighlightShaderString");
		shaderNames.put("blurRadial", "kJYIBlurRadialShaderString");

		shaderNames.put("spectra.focus", "kMoshSpectraFocus");
		shaderNames.put("spectra.aberration", "kMoshSpectraAberration");
		shaderNames.put("spectra.dispercion", "kMoshSpectraDispercion");
		shaderNames.put("spectra.convex", "kMoshSpectraConvex");
	}

	/**
	 * iChannel0 and iChannel1 become the inputImageTexture and inputImageTexture2 samplers;
	 * texture wraps its coordinates with fract, so 1.25 samples at 0.25; fragColor writes
	 * gl_FragColor.
	 */
	private static final String commonHeader = "#define iChannel0 inputImageTexture\n" +
			"#define iChannel1 inputImageTexture2\n" +
			"#define texture(a,b) texture2D(a,fract(b))\n" +
			"#define fragColor gl_FragColor\n";

	public static String getShaderSource(String name) {
		// An unknown name returns null, which string concatenation writes into the path as the
		// text null.
		String shaderName = shaderNames.get(name);
		String assetPath = "effects/HGYShaderToy/mosh" + "/glsl/" + shaderName;
		return commonHeader + EncryptShaderUtil.instance.getShaderStringFromAsset(assetPath);
	}

	public static MoshFilter createLookupFilter(String name) {
		// The name is appended to the lookup folder path and passed as MoshFilter's frag argument.
		return new MoshFilter("effects/HGYShaderToy/mosh" + "/lookup/" + name);
	}

	public static String getAssetShaderSource(String filepath) {
		// Example: mosh/glsl/x becomes effects/mosh/glsl/x, while a path already starting with
		// effects/ is kept as it is.
		String assetPath = filepath.startsWith("effects/") ? filepath : "effects/" + filepath;
		return commonHeader + EncryptShaderUtil.instance.getShaderStringFromAsset(assetPath);
	}
}
