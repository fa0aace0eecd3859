/*
 * Names a decor image and its pixel size, from which EffectLayer derives bitmap heights.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImageDecor {

    @JsonProperty("imageName")
    public String imageName;
    @JsonProperty("width")
    public int width;
    @JsonProperty("height")
    public int height;

    /**
     * Returns width over height, so 1080x270 gives 4; it returns 1 when either side is 0.
     */
    public float getSizeRatio(){
        if (width == 0 || height == 0){
            return 1f;
        }
        return width / (float)height;
    }

}
