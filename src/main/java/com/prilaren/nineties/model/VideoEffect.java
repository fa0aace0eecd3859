/*
 * Describes a video-based effect from JSON: a video file kept under
 * EffectResourceManager.videoDir, a single-frame time that defaults to -1, a blend mode, an
 * opacity and blend images.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.nineties.cache.EffectResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoEffect {

    @JsonProperty("fileName")
    public String fileName;
    @JsonProperty("singleFrameTime")
    public float singleFrameTime = -1f;
    @JsonProperty("blendImages")
    public List<BlendImage> blendImages;
    @JsonProperty("blendMode")
    public int blendMode;
    @JsonProperty("opacity")
    public float opacity = 1f;

    public @JsonIgnore String getVideoSDPath(){
        return new File(EffectResourceManager.videoDir, fileName).getPath();
    }

    public @JsonIgnore
    List<BlendImage> getLutBlendImages() {
        if (blendImages == null) return null;
        List<BlendImage> blendImages1 = new ArrayList<>(blendImages.size());
        for (BlendImage blendImage : blendImages) {
            if (blendImage.type == BlendImage.TYPE_LUT){
                blendImage.resDir = EffectResourceManager.videoDir;
                blendImages1.add(blendImage);
            }
        }
        return blendImages1;
    }

    public @JsonIgnore boolean isExist(){
        return new File(EffectResourceManager.videoDir, fileName).exists();
    }

}
