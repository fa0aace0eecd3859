package com.prilaren.nineties.media.gl;

import android.graphics.SurfaceTexture;

/**
 * The SurfaceTexture a decoder draws into, on an OES texture of the GL thread.
 */
public class GlSurfaceTexture extends SurfaceTexture {
    public GlSurfaceTexture(int textureId) {
        super(textureId);
    }
}
