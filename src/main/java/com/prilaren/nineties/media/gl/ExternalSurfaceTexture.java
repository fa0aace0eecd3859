/*
 * A SurfaceTexture that also keeps the GL texture name it was created on.
 */
package com.prilaren.nineties.media.gl;

import android.graphics.SurfaceTexture;

public class ExternalSurfaceTexture extends SurfaceTexture {
    private int textureId = -1;
    public ExternalSurfaceTexture(int texName) {
        super(texName);
        textureId = texName;
    }
}
