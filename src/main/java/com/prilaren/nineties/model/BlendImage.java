package com.prilaren.nineties.model;

import com.b.a.a.o;
import com.b.a.a.t;
import com.prilaren.nineties.filter.BlendFilter;

import java.io.File;

public class BlendImage {
    /**
     * A TYPE_LUT image is a lookup table rather than a layer to blend. Layers split their lists on
     * this.
     */
    public final static int TYPE_BLEND = 0, TYPE_LUT = 1;

    @t(a = "type")
    public int type;
    @t(a = "blendMode")
    public int blendMode;
    @t(a = "imageName")
    public String imageName; //type为TYPE_LUT时，此字段的图片是lut图片
    @t(a = "opacity")
    public float opacity = 1f;

    public @o int textureId = -1;
    public File resDir;
    @o
    public BlendFilter blendFilter;//图片用来混合的filter

    public @o
    String getImagePath(){
        // Without resDir, the name is returned unchanged as the path.
        if (resDir == null){
            return imageName;
        }
        return new File(resDir, imageName).getPath();
    }


}
