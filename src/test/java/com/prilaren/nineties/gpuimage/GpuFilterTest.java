/*
 * Checks GPU filter chaining and the filter factory's presets, with GL calls recorded by the
 * RecordingGles shadow. setUp prepares the shared context and shader loader and clears the log
 * before each test. The group test draws texture 7 through two plain filters and checks which
 * textures were read. The factory test maps each preset name to the classes of the filters it
 * builds.
 */
package com.prilaren.nineties.gpuimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaren.nineties.RecordingGles;
import com.prilaren.nineties.cache.FilterFactory;
import com.prilaren.nineties.gpuimage.composite.scanline.ScanlinesGroup;
import com.prilaren.nineties.gpuimage.composite.vignette.VignetteGroup;
import com.prilaren.nineties.gpuimage.shader.BlurFilter;
import com.prilaren.nineties.gpuimage.shader.BlurSizeFilter;
import com.prilaren.nineties.gpuimage.shader.DoubleImageShiftFilter;
import com.prilaren.nineties.gpuimage.shader.GlitchFilter;
import com.prilaren.nineties.gpuimage.shader.GlitchShakeFilter;
import com.prilaren.nineties.gpuimage.shader.StreakGlitchFilter;
import com.prilaren.nineties.gpuimage.shader.TimeUniformFilter;
import com.prilaren.nineties.gpuimage.shader.VcrDistortionFilter;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.EncryptShaderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGles.class)
public class GpuFilterTest {

    @Before
    public void setUp() {
        AppContextHolder.context = RuntimeEnvironment.getApplication();
        EncryptShaderUtil.instance.init(RuntimeEnvironment.getApplication());
        RecordingGles.calls.clear();
    }

    @Test
    public void eachFilterOfAGroupDrawsTheOutputOfTheOneBefore() {
        GpuFilterGroup group = new GpuFilterGroup();
        group.addFilter(new GpuFilter());
        group.addFilter(new GpuFilter());
        group.init();
        group.onOutputSizeChanged(64, 48);
        // Clears calls logged by init and sizing so only the draw is inspected.
        RecordingGles.calls.clear();

        int out = group.draw(7, GlUtils.CUBE_BUFFER, GlUtils.TEXTURE_BUFFER);

        // Two draws are expected: the first reads 7, and the second reads a different texture. The
        // group returns yet another one, so the second draw never reads the texture it writes.
        List<Integer> read = RecordingGles.texturesDrawn();
        assertEquals(2, read.size());
        assertEquals(7, (int) read.get(0));
        assertNotEquals(7, (int) read.get(1));
        assertNotEquals(read.get(1), Integer.valueOf(out));
        assertNotEquals(7, out);
    }

    @Test
    public void theFactoryBuildsEachPresetAndFallsBackToAPlainPass() {
        assertFilters("Blur", BlurFilter.class, BlurSizeFilter.class);
        assertFilters("Dazzling", GlitchShakeFilter.class);
        assertFilters("Weird", GlitchFilter.class);
        assertFilters("Spooky", DoubleImageShiftFilter.class);
        assertFilters("Vcrdistortion", VcrDistortionFilter.class);
        assertFilters("VHSStreak", StreakGlitchFilter.class);
        // Scanvibrate2 must build two TimeUniformFilter passes in a row.
        assertFilters("Scanvibrate2", TimeUniformFilter.class, TimeUniformFilter.class);
        // An unknown preset name still yields a group holding one plain GpuFilter.
        assertFilters("NoSuchEffect", GpuFilter.class);

        assertTrue(FilterFactory.createFilterByName("Black3Filter") instanceof ScanlinesGroup);
        assertTrue(FilterFactory.createFilterByName("Vignette3Filter") instanceof VignetteGroup);
        // createFilterByName returns null for an unknown or empty name, unlike the preset factory
        // above.
        assertNull(FilterFactory.createFilterByName("NoSuchFilter"));
        assertNull(FilterFactory.createFilterByName(""));
    }

    private static void assertFilters(String name, Class<?>... expected) {
        List<Class<?>> built = new ArrayList<>();
        // The result is cast to GpuFilterGroup, so a preset that does not build a group fails here
        // with a ClassCastException.
        for (GpuFilter filter : ((GpuFilterGroup) FilterFactory.createShaderFilterFromAsset(name)).filters) {
            built.add(filter.getClass());
        }
        // The preset name serves as the assertion message, and the class lists must match in
        // order.
        assertEquals(name, Arrays.asList(expected), built);
    }
}
