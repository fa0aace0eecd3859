/*
 * Describes one selectable effect from JSON: cover image, names, id, a type code and the payload
 * for that type (effect layer, star LUT image or video effect). Its getters only build paths and
 * check the cover file. SD-card paths go under EffectResourceManager directories, and
 * asset-relative paths go under effects/ or filters/.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.nineties.cache.EffectResourceManager;

import java.io.File;

public class StaticEffect {

    public static final int TYPE_EFFECT = 0, TYPE_STAR = 1, TYPE_VIDEO = 2, TYPE_VHS = 3, TYPE_CINEMA = 4, TYPE_POLAROID= 5
            , TYPE_LOMO = 6, TYPE_IEFFECT = 7;
    private static final String ASSETS_DIR = "file:///android_asset/";
    private static final String FILTER_DIR_NAME = "filters/";
    public static final String EFFECTS_DIR = "effects/";

    @JsonProperty("showImage")
    public String showImage;

    @JsonProperty("fileName")
    public String fileName;

    @JsonProperty("displayName")
    public String displayName;

    @JsonProperty("id")
    public int id;

    /**
     * The default -1 matches none of the TYPE_ codes above when the JSON has no type key.
     */
    @JsonProperty("type")
    public int type = -1;

    @JsonProperty("effectLayer")
    public EffectLayer effectLayer;

    @JsonProperty("starLutImage")
    public String starLutImage;

    @JsonProperty("videoEffect")
    public VideoEffect videoEffect;

    @JsonProperty("free")
    public boolean free;

    @JsonProperty("tag")
    public String tag;

    @JsonIgnore
    public String colorString;

    /**
     * Swaps every ".png" in showImage for ".jpg" before asking the manager, so "neon.png" becomes
     * "neon.jpg"; showImage must be non-null.
     */
    public @JsonIgnore String getCoverUrl() {
        return EffectResourceManager.getInstance().getCoverUrl(showImage.replace(".png", ".jpg"));
    }

    public @JsonIgnore String getSdCoverPath() {
        return new File(EffectResourceManager.cacheDir, showImage).getPath();
    }

    public @JsonIgnore String getStarSDPath(){
        return new File(EffectResourceManager.imageDir, fileName).getPath();
    }

    /**
     * Relative to the assets root, so fileName "glow" gives "effects/glow", whereas getStarSDPath
     * puts the same name under imageDir.
     */
    public @JsonIgnore String getEffectAssetsPath(){
        return EFFECTS_DIR + fileName;
    }

    public @JsonIgnore
    String getStarLutSDPath() {
        return new File(EffectResourceManager.imageDir, starLutImage).getPath();
    }

    public @JsonIgnore
    String getStarLutImageAssetsPath() {
        return FILTER_DIR_NAME + starLutImage;
    }

    /**
     * Only the star type reports itself as adjustable.
     */
    public @JsonIgnore boolean isCanAdjust() {
        return type == TYPE_STAR;
    }

    /**
     * Checks the same file that getSdCoverPath names.
     */
    public @JsonIgnore boolean isCoverExistSd(){
        return new File(EffectResourceManager.cacheDir, showImage).exists();
    }
}
