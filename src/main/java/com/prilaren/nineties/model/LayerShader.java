package com.prilaren.nineties.model;

import com.b.a.a.t;

/**
 * type and shaderName are read from the effect JSON.
 */
public class LayerShader {
    @t(a = "type")
    public int type;

    @t(a = "shaderName")
    public String shaderName;


}
