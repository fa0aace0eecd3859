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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles.class)
public class BaseRendererTest {

    @Test
    public void aFrameGoesThroughTheFactoryFilterIntoItsOwnTexture() throws Exception {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        EncryptShaderUtil.instance.init(RuntimeEnvironment.getApplication());
        BaseRenderer renderer = new BaseRenderer() {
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
        renderer.initResources(true);
        renderer.queueFilter("Weird", false, 1f);
        RecordingGles.calls.clear();

        int out = renderer.renderFrame(5, 0, 0, 64, 48);

        List<String> calls = RecordingGles.calls;
        assertTrue(calls.toString(), calls.indexOf("framebuffer 0") > calls.indexOf("draw"));
        assertTrue(calls.toString(), calls.get(0).startsWith("framebuffer "));
        assertTrue(calls.toString(), calls.get(1).startsWith("program ") && !calls.get(1).equals("program 0"));
        assertEquals(calls.toString(), 5, (int) RecordingGles.texturesDrawn().get(0));
        assertNotEquals(5, out);
    }
}
