/*
 * Checks BaseRenderer's GL call order using the RecordingGles shadow, whose calls list holds GL
 * calls as strings. renderer() builds a 64x48 subclass whose post runs each task on the calling
 * thread, so queued filter and texture work is done before the next line. Its frame hooks are
 * empty. One test follows a frame through a factory-built filter into a texture of its own. The
 * other replaces a mask while an overlay is loaded.
 */
package com.prilaren.nineties.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prilaren.nineties.RecordingGles;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles.class)
public class BaseRendererTest {

    /** A renderer of 64x48 that runs each queued task at once. */
    private static BaseRenderer renderer() {
        // Sets the shared context and initializes shader loading with the test application before
        // the renderer exists.
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        EncryptShaderUtil.instance.init(RuntimeEnvironment.getApplication());
        return new BaseRenderer() {
            {
                width = 64;
                height = 48;
            }

            @Override
            public void post(Runnable runnable) {
                runnable.run();
            }

            @Override
            protected void processFrame() {
            }

            @Override
            protected void drawFrame() {
            }
        };
    }

    @Test
    public void aFrameGoesThroughTheFactoryFilterIntoItsOwnTexture() throws Exception {
        BaseRenderer renderer = renderer();
        renderer.initResources(true);
        renderer.queueFilter("Weird", false, 1f);
        // Clears the log so only calls made by renderFrame are checked.
        RecordingGles.calls.clear();

        // Renders input texture 5 over a 64x48 viewport; the return value is the texture the frame
        // ended in.
        int out = renderer.renderFrame(5, 0, 0, 64, 48);

        List<String> calls = RecordingGles.calls;
        // The default framebuffer 0 must be bound after the draw, so the draw itself went into an
        // offscreen framebuffer.
        assertTrue(calls.toString(), calls.indexOf("framebuffer 0") > calls.indexOf("draw"));
        assertTrue(calls.toString(), calls.get(0).startsWith("framebuffer "));
        // The second call must bind a real program, not program 0.
        assertTrue(calls.toString(), calls.get(1).startsWith("program ") && !calls.get(1).equals("program 0"));
        // The first texture drawn is the input 5, and the result differs from it, so the filtered
        // frame lives in a separate texture.
        assertEquals(calls.toString(), 5, (int) RecordingGles.texturesDrawn().get(0));
        assertNotEquals(5, out);
    }

    @Test
    public void aNewMaskKeepsTheOverlayTexture() {
        BaseRenderer renderer = renderer();
        String image = new File("src/main/res/drawable/sticker_rect.png").getAbsolutePath();
        renderer.queueTexture(image, true);
        renderer.queueMaskTexture(image, true);
        // the second mask replaces the first while the overlay is loaded
        renderer.queueMaskTexture(image, true);
        // -1 means no overlay texture; after a second mask the overlay id must still be set.
        assertNotEquals(-1, renderer.overlayTextureId);
    }
}
