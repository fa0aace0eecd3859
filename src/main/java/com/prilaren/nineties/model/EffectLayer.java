/*
 * Describes one effect layer read from JSON: three decor images, a list of blend images, a shader
 * and VHS parameters. Getters resolve files against res_dir. The decor getters load bitmaps sized
 * from the requested width. The blend-image getters split the list by type and write res_dir into
 * each BlendImage so its getImagePath resolves there.
 */
package com.prilaren.nineties.model;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EffectLayer {

    /**
     * Copied once when the class loads, so a later change to EffectResourceManager.imageDir is not
     * seen here.
     */
    private static File res_dir = EffectResourceManager.imageDir;

    @JsonProperty("layerName")
    public String layerName;
    @JsonProperty("fonts")
    public List<String> fonts;

    @JsonProperty("bottomDecor")
    public ImageDecor bottomDecor;
    @JsonProperty("fullScreenDecor")
    public ImageDecor fullScreenDecor;
    @JsonProperty("topDecor")
    public ImageDecor topDecor;

    @JsonProperty("blendImages")
    public List<BlendImage> blendImages;

    @JsonProperty("layerShader")
    public LayerShader layerShader;

    @JsonProperty("VHSParams")
    public List<Float> VHSParams;

    @JsonProperty("beAffected")
    public boolean beAffected;

    public @JsonIgnore
    Bitmap getFullScreenDecor(int w, int h){
        // Height follows the width and the decor's aspect ratio, and h is only checked for being
        // positive. For example, w=1080 with a 1080x270 decor gives ratio 4 and a 1080x270 load,
        // while a decor with a zero side has ratio 1 and loads as a square.
        if (fullScreenDecor == null || w <= 0 || h <= 0) return null;
        int bh = (int) (w / fullScreenDecor.getSizeRatio());
        if (w <= 0 || bh <= 0) return null;
        return BitmapUtil.loadEncryptedBitmap(new File(res_dir, fullScreenDecor.imageName).getPath(), w, bh);
    }

    public @JsonIgnore
    List<BlendImage> getNotLutBlendImages(){
        // Returns null when there is no list, and otherwise a fresh list that may be empty; the
        // BlendImage objects themselves are shared and get their resDir overwritten.
        if (blendImages == null) return null;
        List<BlendImage> blendImages1 = new ArrayList<>(blendImages.size());
        for (BlendImage blendImage : blendImages) {
            if (blendImage.type != BlendImage.TYPE_LUT){
                blendImage.resDir = res_dir;
                blendImages1.add(blendImage);
            }
        }
        return blendImages1;
    }

    public @JsonIgnore
    List<BlendImage> getLutBlendImages() {
        if (blendImages == null) return null;
        List<BlendImage> blendImages1 = new ArrayList<>(blendImages.size());
        for (BlendImage blendImage : blendImages) {
            if (blendImage.type == BlendImage.TYPE_LUT){
                blendImage.resDir = res_dir;
                blendImages1.add(blendImage);
            }
        }
        return blendImages1;
    }

    public @JsonIgnore
    float[] getVHSParams() {
        // Unboxes each entry in order, so a null entry in the list fails here.
        if (VHSParams == null) return null;
        float[] params = new float[VHSParams.size()];
        for (int i = 0; i < VHSParams.size(); i++) {
            params[i] = VHSParams.get(i);
        }
        return params;
    }

    public @JsonIgnore
    Bitmap getBottomDecor(final int w, final int h) {
        // Uses the same width-driven sizing rule as getFullScreenDecor.
        if (bottomDecor == null || w <= 0 || h <= 0) return null;
        int bh = (int) (w / bottomDecor.getSizeRatio());
        if (w <= 0 || bh <= 0) return null;
        return BitmapUtil.loadEncryptedBitmap(new File(res_dir, bottomDecor.imageName).getPath(), w, bh);
    }

    public @JsonIgnore
    Bitmap getTopDecor(int w, int h){
        if (topDecor == null || w <= 0 || h <= 0) return null;
        int bh = (int) (w / topDecor.getSizeRatio());
        if (w <= 0 || bh <= 0) return null;
        return BitmapUtil.loadEncryptedBitmap(new File(res_dir, topDecor.imageName).getPath(), w, bh);
    }

    public @JsonIgnore
    boolean haveViewName(){
        // Whitespace-only names such as "  " count as absent.
        return layerName != null && layerName.trim().length() > 0;
    }

}
