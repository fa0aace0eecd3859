/*
 * Builds GPU filter objects from effect names. createFilterByName maps a fixed set of class-like
 * names to new filter instances and returns null for anything else. createFilter and
 * createShaderFilterFromAsset first check the preset list in names and, on a match, build the
 * group through createPresetFilter. Otherwise they wrap one shader filter, read from app storage
 * or from effects/shader/ assets through EncryptShaderUtil, in a new GpuFilterGroup. Empty names
 * and unreadable shader text give a plain GpuFilter, so the shader-loading methods never return
 * null.
 */
package com.prilaren.nineties.cache;

import com.prilaren.nineties.MyApplication;
import com.prilaren.nineties.gpuimage.GpuFilter;
import com.prilaren.nineties.gpuimage.GpuFilterGroup;
import com.prilaren.nineties.gpuimage.filter.BaseGLFilter;
import com.prilaren.nineties.gpuimage.filter.GlFilter;
import com.prilaren.nineties.gpuimage.color.RgbHueSatGroup;
import com.prilaren.nineties.gpuimage.composite.DuoColor4Filter;
import com.prilaren.nineties.gpuimage.composite.DuoColor9Filter;
import com.prilaren.nineties.gpuimage.composite.RgbShift2Filter;
import com.prilaren.nineties.gpuimage.composite.rainbow.RainbowGroup;
import com.prilaren.nineties.gpuimage.composite.scanline.ScanlinesGroup;
import com.prilaren.nineties.gpuimage.composite.vignette.VignetteGroup;
import com.prilaren.nineties.gpuimage.lookup.AmatorkaHyperZoomGroup;
import com.prilaren.nineties.gpuimage.noise.FilmNoiseGroup;
import com.prilaren.nineties.gpuimage.shader.BlurFilter;
import com.prilaren.nineties.gpuimage.shader.BlurSizeFilter;
import com.prilaren.nineties.gpuimage.shader.DoubleImageShiftFilter;
import com.prilaren.nineties.gpuimage.shader.GlitchFilter;
import com.prilaren.nineties.gpuimage.shader.GlitchShakeFilter;
import com.prilaren.nineties.gpuimage.shader.StreakGlitchFilter;
import com.prilaren.nineties.gpuimage.shader.TimeUniformFilter;
import com.prilaren.nineties.gpuimage.shader.VcrDistortionFilter;
import com.prilaren.nineties.util.FileUtil;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterFactory {

    /**
     * Preset names that createFilter and createShaderFilterFromAsset send to createPresetFilter
     * instead of loading a shader. Matching is exact and case-sensitive, so "blur" is not a
     * preset. Entries with no branch of their own in createPresetFilter, such as "lowpass" or
     * "bnw", still count as presets. VHSStreak appears twice, which does not change the result of
     * contains.
     */
    public final static List<String> names = new ArrayList<>();

    static {
        names.add("Dazzling");
        names.add("Weird");
        names.add("Spooky");
        names.add("Vcrdistortion");
        names.add("lowpass");
        names.add("darkpass");
        names.add("sketch");
        names.add("Venue");
        names.add("VHSStreak");
        names.add("OldTV");
        names.add("Blur");
        names.add("Visions");
        names.add("Dot");
        names.add("bnw");
        names.add("Luminance");
        names.add("Scanvibrate2");
        names.add("VHSStreak");
    }

    public static GlFilter createFilterByName(String name) {
        // Null and empty names return null here, which also keeps the switch below from running on
        // null, since a switch on a null String throws NullPointerException.
        if (name == null || name.equals("")) {
            return null;
        }
        // Stays null when no case matches, so unknown names, including every preset name in names,
        // give null to the caller.
        BaseGLFilter filter = null;
        switch (name) {
            case "DuoToneFilter":
                filter = new com.prilaren.nineties.gpuimage.color.DuoToneFilter();
                break;
            case "Psychedeliclondon2filter":
                filter = new FilmNoiseGroup();
                break;
            case "RGBhueFilter":
                filter = new RgbHueSatGroup();
                break;
            case "Black3Filter":
                filter = new ScanlinesGroup();
                break;
            case "DuoColor4Filter":
                filter = new DuoColor4Filter();
                break;
            case "DuoColor9Filter":
                filter = new DuoColor9Filter();
                break;
            case "Film3Filter":
                filter = new com.prilaren.nineties.gpuimage.composite.film.Film3Group();
                break;
            case "Rainbow4Filter":
                filter = new RainbowGroup();
                break;
            case "HyperZoom4Filter":
                filter = new AmatorkaHyperZoomGroup();
                break;
            case "RGBShift2Filter":
                filter = new RgbShift2Filter();
                break;
            case "Vignette3Filter":
                filter = new VignetteGroup();
                break;
        }
        return filter;
    }

    public static GpuFilter createFilter(String name) {
        // A null name fails contains and goes on to loadShaderFromFile, which puts a plain
        // GpuFilter inside the group.
        if (names.contains(name)) {
            return createPresetFilter(name);
        }

        // Non-preset names are treated as effect ids on disk, and the group holds exactly one
        // filter. For example, "WavyTwist" gives a group with one TimeUniformFilter when its
        // shader text loads.
        GpuFilterGroup filterGroup = new GpuFilterGroup();
        GpuFilter shaderFilter = loadShaderFromFile(name);
        filterGroup.addFilter(shaderFilter);
        return filterGroup;
    }

    public static GpuFilter loadShaderFromFile(String effectIdOnDisk) {
        GpuFilter filter;
        if (effectIdOnDisk == null || effectIdOnDisk.equals("")) {
            return new GpuFilter();
        }
        // Reads the shader source through FileUtil with the application context. A null or empty
        // result falls back to a plain GpuFilter.
        String shaderString = FileUtil.loadShader(MyApplication.appContext, effectIdOnDisk);
        if (shaderString == null || shaderString.equals("")) {
            filter = new GpuFilter();
        }else {
            filter = new TimeUniformFilter(shaderString);
        }
        return filter;
    }

    public static GpuFilter loadShaderFromAsset(String name) {
        GpuFilter filter;
        if (name == null || name.equals("")) {
            return new GpuFilter();
        }

        // The name is prefixed with "effects/shader/", so the name "Foo" is read from
        // effects/shader/Foo in the assets.
        String shaderStringFromAsset = EncryptShaderUtil.instance.getShaderStringFromAsset("effects/shader/" + name);
        if (shaderStringFromAsset == null || shaderStringFromAsset.equals("")) {
            filter = new GpuFilter();

        }else {
            filter = new TimeUniformFilter(shaderStringFromAsset);
        }

        return filter;
    }

    public static GpuFilter createShaderFilterFromAsset(String name) {

        // Uses the same preset check as createFilter, so preset names never reach the asset
        // folder.
        if (names.contains(name)) {
            return createPresetFilter(name);
        }

        GpuFilterGroup filterGroup = new GpuFilterGroup();
        GpuFilter shaderFilter = loadShaderFromAsset(name);
        filterGroup.addFilter(shaderFilter);
        return filterGroup;
    }

    private static GpuFilter createPresetFilter(String name) {
        // Always returns a non-null group. The branch chosen by name decides which filters go in
        // and in what order.
        GpuFilterGroup result = new GpuFilterGroup();
        // Order within the group follows the addFilter calls: BlurFilter comes first, then
        // BlurSizeFilter built with 20f.
        if (name.equals("Blur")) {
            GpuFilter blur = new BlurFilter();
            BlurSizeFilter blurSizeFilter = new BlurSizeFilter(20f);
            result.addFilter(blur);
            result.addFilter(blurSizeFilter);
        } else if (name.equals("Dazzling")) {
            GpuFilter glitchX = new GlitchShakeFilter();
            result.addFilter(glitchX);
        } else if (name.equals("Weird")) {
            GpuFilter glitch = new GlitchFilter();
            result.addFilter(glitch);
        } else if (name.equals("Spooky")) {
            DoubleImageShiftFilter t007 = new DoubleImageShiftFilter();
            result.addFilter(t007);
        } else if (name.equals("Vcrdistortion")) {
            GpuFilter polish = new VcrDistortionFilter();
            result.addFilter(polish);
        } else if (name.equals("Scanvibrate2")) {
            // Loads two shaders by effect id from storage. If either cannot be read, its slot
            // holds a plain GpuFilter, so this group always holds two filters.
            GpuFilter noize = loadShaderFromFile("NoiseLine");
            GpuFilter twist = loadShaderFromFile("WavyTwist");
            result.addFilter(noize);
            result.addFilter(twist);
        } else if (name.equals("VHSStreak")) {
            GpuFilter streakGlitch = new StreakGlitchFilter();
            result.addFilter(streakGlitch);
        } else {
            // Preset names without their own branch, for example "lowpass", "sketch" or "OldTV",
            // end up here with a single plain GpuFilter.
            result.addFilter(new GpuFilter());
        }
        return result;
    }
}
