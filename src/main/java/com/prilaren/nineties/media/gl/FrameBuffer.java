/*
 * Offscreen render target: a framebuffer with a texture as color attachment and, on request, a
 * 16-bit depth renderbuffer. prepare rebuilds it when the size changes and otherwise only binds
 * it. Each bind saves the framebuffer bound before it into ids[3], which unbind restores, so bind
 * and unbind go in pairs. getTextureId gives the color texture for later draws, or -1 before
 * creation.
 */
package com.prilaren.nineties.media.gl;

import android.opengl.GLES20;

public class FrameBuffer {

    // ids: framebuffer, texture, renderbuffer, previously bound framebuffer
    private int[] ids;
    private int width = 0;
    private int height = 0;

    public int init(int width, int height) {
        // init, and the two-argument prepare and bind built on it, never add a depth buffer.
        return prepare(width, height, false);
    }

    /** Makes the buffer at this size if needed and binds it. */
    public int prepare(int width, int height) {
        return init(width, height);
    }

    /** Same as prepare(width, height): the name the renderers use. */
    public int bind(int width, int height) {
        return init(width, height);
    }

    public int prepare(int newW, int newH, boolean needRenderBuffer) {
        // A size change frees the old objects so that the next step builds new ones at the new
        // size.
        if (this.width != newW || this.height != newH) {
            destroy();
            this.width = newW;
            this.height = newH;
        }
        if (ids == null) {
            // Builds with fixed GL values for target, format, filters and wrap.
            return create(needRenderBuffer, newW, newH, 3553, 6408, 9729, 9729, 33071,
                    33071);
        }
        return bind();
    }

    public int create(boolean newDepth, int newW, int newH, int textureType,
                      int textureInternalFmt, int minFilter, int magFilter, int wrapS, int wrapT) {
        ids = new int[4];
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glGenTextures(1, ids, 1);
        GLES20.glBindTexture(textureType, ids[1]);
        // A null data pointer allocates the texture storage without filling it.
        GLES20.glTexImage2D(textureType, 0, textureInternalFmt, newW, newH, 0,
                textureInternalFmt, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, wrapS);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, wrapT);
        // Saves the current binding into ids[3] before binding this framebuffer, so unbind can
        // restore it.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ids, 3);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                textureType, ids[1], 0);
        if (newDepth) {
            GLES20.glGenRenderbuffers(1, ids, 2);
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[2]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, newW,
                    newH);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                    GLES20.GL_RENDERBUFFER, ids[2]);
        }
        // Returns glGetError, which is 0 when no GL error occurred; the texture is left bound.
        return GLES20.glGetError();
    }

    public int bind() {
        if (ids == null) {
            // -1 when nothing has been created yet.
            return -1;
        }
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, ids, 3);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        return GLES20.glGetError();
    }

    public void unbind() {
        if (ids != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[3]);
        }
    }

    public int getTextureId() {
        if (ids != null) {
            return ids[1];
        }
        return -1;
    }

    public int getTexture() {
        return getTextureId();
    }

    public void release() {
        destroy();
    }

    public void destroy() {
        if (ids != null) {
            GLES20.glDeleteFramebuffers(1, ids, 0);
            GLES20.glDeleteTextures(1, ids, 1);
            // ids[2] stays 0 when no depth buffer was made, since a new int array starts zeroed.
            if (ids[2] > 0) {
                GLES20.glDeleteRenderbuffers(1, ids, 2);
            }
            // width and height are kept, so a later prepare at the same size still creates anew
            // because ids is null.
            ids = null;
        }
    }

}
