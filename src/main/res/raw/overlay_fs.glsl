#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D texture;
uniform samplerExternalOES overlayTexture;
void main() {
    vec4 base = texture2D(texture, vTexCoord);
    vec4 overlay = texture2D(overlayTexture, vTexCoord);
    gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), 1.0);
}
