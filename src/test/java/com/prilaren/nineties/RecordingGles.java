package com.prilaren.nineties;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: Robolectric's GLES20 stand-in, also noting the calls that say what a draw reads
 * and where it goes: "program N", "framebuffer N", "texture N" (2D), "draw".
 */
@Implements(GLES20.class)
public class RecordingGles extends ShadowGLES20 {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void glUseProgram(int program) {
        calls.add("program " + program);
    }

    @Implementation
    protected static void glBindFramebuffer(int target, int framebuffer) {
        calls.add("framebuffer " + framebuffer);
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        if (target == GLES20.GL_TEXTURE_2D) {
            calls.add("texture " + texture);
        }
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        calls.add("draw");
    }

    /** The last 2D texture bound before each draw. */
    public static List<Integer> texturesDrawn() {
        List<Integer> read = new ArrayList<>();
        int bound = 0;
        for (String call : calls) {
            if (call.startsWith("texture ")) {
                bound = Integer.parseInt(call.substring(8));
            } else if (call.equals("draw")) {
                read.add(bound);
            }
        }
        return read;
    }
}
