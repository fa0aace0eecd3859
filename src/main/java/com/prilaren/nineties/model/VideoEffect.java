package com.prilaren.nineties.model;

import com.b.a.a.o;
import com.b.a.a.t;
import com.prilaren.nineties.cache.EffectResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoEffect {

    @t(a = "fileName")
    public String fileName;
    /**
     * -1 marks singleFrameTime as not given.
     */
    @t(a = "singleFrameTime")
    public float singleFrameTime = -1f;
    @t(a = "blendImages")
    public List<BlendImage> blendImages;
    @t(a = "blendMode")
    public int blendMode;
    @t(a = "opacity")
    public float opacity = 1f;

    public @o String getVideoSDPath(){
        return new File(EffectResourceManager.videoDir, fileName).getPath();
    }

    /**
     * LUT images here resolve under videoDir, not imageDir. resDir is set on the shared BlendImage
     * objects.
     */
    public @o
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

    /**
     * Checks only that the video file exists in videoDir.
     */
    public @o boolean isExist(){
        return new File(EffectResourceManager.videoDir, fileName).exists();
    }

}
