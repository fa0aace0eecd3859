/*
 * Holds one image to layer over a frame, filled from JSON: type 0 is an ordinary blend image, and
 * type 1 makes imageName a LUT image. resDir is filled in later by the effect getters, and
 * getImagePath joins it with imageName, or returns imageName unchanged while resDir is null.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prilaren.nineties.filter.BlendFilter;

import java.io.File;

public class BlendImage {
    public final static int TYPE_BLEND = 0, TYPE_LUT = 1;

    @JsonProperty("type")
    public int type;
    @JsonProperty("blendMode")
    public int blendMode;
    @JsonProperty("imageName")
    public String imageName; //type为TYPE_LUT时，此字段的图片是lut图片
    @JsonProperty("opacity")
    public float opacity = 1f;

    public @JsonIgnore int textureId = -1;
    public File resDir;
    @JsonIgnore
    public BlendFilter blendFilter;//图片用来混合的filter

    public @JsonIgnore
    String getImagePath(){
        if (resDir == null){
            return imageName;
        }
        return new File(resDir, imageName).getPath();
    }


}
