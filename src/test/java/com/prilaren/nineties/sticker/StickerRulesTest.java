/*
 * Tests when and where a recorded stroke shows its sticker, how undo and redo move the last stroke
 * between the current and undo lists while keeping ActivityManager in step, and how
 * BitmapPreloader shares one decoded frame among holders and recycles it. stroke builds records by
 * hand and adds a fresh StickerView to the path view, so updateAtTime has a view to move.
 */
package com.prilaren.nineties.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.prilaren.nineties.Screens;
import com.prilaren.nineties.activity.sticker.StickerPathView;
import com.prilaren.nineties.activity.sticker.StickerRecord;
import com.prilaren.nineties.activity.sticker.TimedPoint;
import com.prilaren.nineties.cache.ActivityManager;
import com.prilaren.nineties.cache.BitmapPreloader;
import com.prilaren.nineties.cache.EffectResourceManager;
import com.prilaren.nineties.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {

    private static TimedPoint point(long time, float x) {
        TimedPoint p = new TimedPoint();
        p.time = time;
        p.x = x;
        return p;
    }

    private static StickerRecord stroke(StickerPathView path, long start, long end, TimedPoint... points) {
        StickerRecord record = new StickerRecord();
        record.view = new StickerView(path.getContext());
        path.addView(record.view);
        record.view.setContentView(new FxStickerView(path.getContext()));
        record.startTime = start;
        record.endTime = end;
        record.points.addAll(Arrays.asList(points));
        return record;
    }

    @Test
    public void aStrokeShowsItsStickerOnlyInItsRangeAtTheEarlierPointOfTheSegment() {
        StickerPathView view = new StickerPathView(Screens.app());
        StickerRecord record = stroke(view, 40, 80, point(0, 10), point(40, 20), point(80, 30));
        view.getCurrentPath().add(record);

        // Points at 0, 40 and 80 with a range of 40 to 80: time 0 finds nothing though a point is
        // there; exactly 40 still belongs to segment 0-40 and gives its earlier x 10, while 41
        // falls in 40-80 and gives 20.
        assertNull(view.findKeyPoint(record.points, 0));
        assertEquals(10f, view.findKeyPoint(record.points, 40).x, 0);
        assertEquals(20f, view.findKeyPoint(record.points, 41).x, 0);
        assertNull(view.findKeyPoint(record.points, 81));

        // At 60 the sticker sits at point 40's x, 20, not at a value between 20 and 30.
        view.updateAtTime(60, false);
        assertEquals(View.VISIBLE, record.view.getVisibility());
        assertEquals(20f, record.view.getX(), 0);
        view.updateAtTime(90, false);
        assertEquals(View.INVISIBLE, record.view.getVisibility());
    }

    @Test
    public void undoAndRedoMoveTheLastStrokeAndStickersAreCountedByView() {
        StickerPathView view = new StickerPathView(Screens.app());
        StickerRecord first = stroke(view, 0, 10);
        StickerRecord second = stroke(view, 20, 30);
        // Both strokes now share first's view, and the count is by view, so it is 1, not 2.
        second.view = first.view;
        view.getCurrentPath().addAll(Arrays.asList(first, second));
        // Only second is registered, so the checks below show undo removing and redo re-adding the
        // stroke they move.
        ActivityManager.getInstance().add(second);
        assertEquals("two strokes of one sticker", 1, view.getCurrentStickerCount());

        view.undo();
        assertEquals(Arrays.asList(first), view.getCurrentPath());
        assertEquals(Arrays.asList(second), view.getUndoPath());
        assertFalse(ActivityManager.getInstance().getActivities().contains(second));
        view.redo();
        assertEquals(Arrays.asList(first, second), view.getCurrentPath());
        assertTrue(view.getUndoPath().isEmpty());
        assertTrue(ActivityManager.getInstance().getActivities().contains(second));
    }

    @Test
    public void aCachedFrameIsSharedUntilItsLastHolderLetsGoThenItsWrapperIsReused() throws Exception {
        Screens.app();
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(EffectResourceManager.getInstance().getFrameFile("rule_0.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapPreloader pool = BitmapPreloader.getInstance();
        PooledBitmap shared = pool.acquireBitmap(1, "rule_0.png");
        // Holders 1 and 2 acquiring the same file get the very same wrapper.
        assertSame(shared, pool.acquireBitmap(2, "rule_0.png"));

        pool.releaseBitmap(1, "rule_0.png");
        assertSame("still held by the second sticker", shared, pool.getCachedBitmap("rule_0.png"));
        // The bitmap is taken before the last release, which empties the cache entry and recycles
        // it.
        Bitmap decoded = shared.getBitmap();
        pool.releaseBitmap(2, "rule_0.png");
        assertNull(pool.getCachedBitmap("rule_0.png"));
        assertTrue(decoded.isRecycled());

        // The freed wrapper is kept for reuse: the first obtain returns it, the second makes a new
        // one.
        assertSame("the freed wrapper is handed out again", shared, PooledBitmap.obtain(frame));
        assertNotSame(shared, PooledBitmap.obtain(frame));
    }
}
