precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D texture;
uniform sampler2D lutTexture;
uniform int enableLut;
void main() {
    vec4 color = texture2D(texture, vTexCoord);
    if (enableLut == 1) {
        float blue = color.b * 63.0;
        vec2 quad1 = vec2(mod(floor(blue), 8.0), floor(floor(blue) / 8.0));
        vec2 quad2 = vec2(mod(ceil(blue), 8.0), floor(ceil(blue) / 8.0));
        vec2 inner = 0.5 / 512.0 + (63.0 / 512.0) * color.rg;
        color.rgb = mix(texture2D(lutTexture, quad1 * 0.125 + inner).rgb,
                        texture2D(lutTexture, quad2 * 0.125 + inner).rgb, fract(blue));
    }
    gl_FragColor = color;
}
