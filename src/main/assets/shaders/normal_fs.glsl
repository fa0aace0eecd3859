precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D baseTexture;
uniform sampler2D imageTexture;
uniform float opacity;
uniform float flipImage;
void main() {
    vec4 base = texture2D(baseTexture, vTexCoord);
    vec2 imageCoord = vec2(vTexCoord.x, mix(vTexCoord.y, 1.0 - vTexCoord.y, flipImage));
    vec4 image = texture2D(imageTexture, imageCoord);
    gl_FragColor = vec4(mix(base.rgb, image.rgb, image.a * opacity), base.a);
}
