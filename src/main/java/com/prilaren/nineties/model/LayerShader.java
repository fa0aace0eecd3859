/*
 * JSON-mapped shader for an effect layer: a type code and a shader name.
 */
package com.prilaren.nineties.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LayerShader {
    @JsonProperty("type")
    public int type;

    @JsonProperty("shaderName")
    public String shaderName;


}
