package com.prilaren.nineties.model;

import com.b.a.a.t;

public class ImageDecor {

    @t(a = "imageName")
    public String imageName;
    @t(a = "width")
    public int width;
    @t(a = "height")
    public int height;

    public float getSizeRatio(){
        // A missing or zero size gives ratio 1, so the decor's height equals its width.
        if (width == 0 || height == 0){
            return 1f;
        }
        return width / (float)height;
    }

}
