/*
 * Checks LayoutUtil's geometry on round numbers: fitting inside and filling a container at a given
 * aspect, centered, the square crop rect, and the matrix mapping the unit square onto a rect.
 */
package com.prilaren.nineties.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutUtilTest {

    @Test
    public void fitKeepsTheRectInsideAndFillCoversTheContainer() {
        // Aspect 1 in 1000 x 500 fits as 500 x 500 centered at x 250; fill covers instead, 1000 x
        // 1000 at y -250.
        assertRect(250, 0, 500, 500, LayoutUtil.fitRectInside(1000, 500, 1f));
        assertRect(0, 125, 500, 250, LayoutUtil.fitRectInside(500, 500, 2f));
        assertRect(0, -250, 1000, 1000, LayoutUtil.fillRectOutside(1000, 500, 1f));
        assertRect(-250, 0, 1000, 500, LayoutUtil.fillRectOutside(500, 500, 2f));
        assertRect(260, 10, 500, 500,
                LayoutUtil.fitRectInsideOffset(new LayoutUtil.FloatRect(10, 10, 1000, 500), 1f));

        // Rect takes left, top, right, bottom: a 1920 square centered on a 1080 width starts at
        // (1080 - 1920) / 2 = -420 and ends at 1500.
        assertEquals(new Rect(-420, 0, 1500, 1920), LayoutUtil.getCropRect(1080, 1920, 1f));
        assertEquals(new Rect(0, -420, 1920, 1500), LayoutUtil.getCropRect(1920, 1080, 1f));
    }

    @Test
    public void theGlMatrixMapsTheUnitSquareOntoTheRect() {
        float[] m = LayoutUtil.toGlMatrix(new LayoutUtil.FloatRect(250, 0, 500, 500), new LayoutUtil.SizeF(1000, 500));
        // x' = 0.25 + 0.5 x, y' = y
        assertEquals(0.5f, m[0], 1e-6);
        assertEquals(1f, m[5], 1e-6);
        // Translation sits at indices 12 and 13, as in a column-major 4 x 4 matrix: 250 / 1000 =
        // 0.25.
        assertEquals(0.25f, m[12], 1e-6);
        assertEquals(0f, m[13], 1e-6);
    }

    private static void assertRect(float x, float y, float w, float h, LayoutUtil.FloatRect r) {
        assertEquals(x, r.x, 1e-3);
        assertEquals(y, r.y, 1e-3);
        assertEquals(w, r.width, 1e-3);
        assertEquals(h, r.height, 1e-3);
    }
}
