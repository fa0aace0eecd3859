package com.prilaren.nineties.model;

import com.b.a.a.o;
import com.b.a.a.t;
import com.prilaren.nineties.cache.EffectResourceManager;

import java.io.File;

public class StaticEffect {

    /**
     * Values stored in type. The default of -1 matches none of them.
     */
    public static final int TYPE_EFFECT = 0, TYPE_STAR = 1, TYPE_VIDEO = 2, TYPE_VHS = 3, TYPE_CINEMA = 4, TYPE_POLAROID= 5
            , TYPE_LOMO = 6, TYPE_IEFFECT = 7;
    private static final String ASSETS_DIR = "file:///android_asset/";
    private static final String FILTER_DIR_NAME = "filters/";
    public static final String EFFECTS_DIR = "effects/";

    @t(a = "showImage")
    public String showImage;

    @t(a = "fileName")
    public String fileName;

    @t(a = "displayName")
    public String displayName;

    @t(a = "id")
    public int id;

    @t(a = "type")
    public int type = -1;

    @t(a = "effectLayer")
    public EffectLayer effectLayer;

    @t(a = "starLutImage")
    public String starLutImage;

    @t(a = "videoEffect")
    public VideoEffect videoEffect;

    @t(a = "free")
    public boolean free;

    @t(a = "tag")
    public String tag;

    @o
    public String colorString;

    public @o String getCoverUrl() {
        // Remote covers use .jpg, so every ".png" in the name is replaced. A null showImage
        // throws.
        return EffectResourceManager.getInstance().getCoverUrl(showImage.replace(".png", ".jpg"));
    }

    /**
     * The cached cover keeps showImage's original name.
     */
    public @o String getSdCoverPath() {
        return new File(EffectResourceManager.cacheDir, showImage).getPath();
    }

    public @o String getStarSDPath(){
        return new File(EffectResourceManager.imageDir, fileName).getPath();
    }

    public @o String getEffectAssetsPath(){
        return EFFECTS_DIR + fileName;
    }

    public @o
    String getStarLutSDPath() {
        return new File(EffectResourceManager.imageDir, starLutImage).getPath();
    }

    public @o
    String getStarLutImageAssetsPath() {
        return FILTER_DIR_NAME + starLutImage;
    }

    /**
     * Only star effects are adjustable.
     */
    public @o boolean isCanAdjust() {
        return type == TYPE_STAR;
    }

    public @o boolean isCoverExistSd(){
        return new File(EffectResourceManager.cacheDir, showImage).exists();
    }
}
