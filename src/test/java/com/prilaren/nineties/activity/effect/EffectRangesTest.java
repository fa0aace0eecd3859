/*
 * Drives an effect edit panel through long-press-and-release gestures and checks the ranges that
 * the EffectProgressManager singleton holds afterwards. paint lays down one range per call. ranges
 * reads the shared list back as name plus whole seconds. The test expects a new range to trim or
 * split the ranges of another filter, an empty range not to be kept, and undo to restore the list
 * as it stood before the last kept paint.
 */
package com.prilaren.nineties.activity.effect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.prilaren.nineties.Screens;
import com.prilaren.nineties.cache.EffectProgressManager;
import com.prilaren.nineties.model.EffectInfo;
import com.prilaren.nineties.model.EffectProgressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectRangesTest {

    /**
     * Builds an EffectInfo carrying only fn; the asserts show that name coming back as each
     * range's filterName.
     */
    private static EffectInfo effect(String name) {
        EffectInfo info = new EffectInfo();
        info.fn = name;
        return info;
    }

    /**
     * Order matters: progress must sit at fromUs when the long press starts and at toUs when the
     * release comes, so the range spans fromUs to toUs.
     */
    private static void paint(EffectEditPanel panel, EffectInfo info, long fromUs, long toUs) {
        panel.updateProgress(fromUs);
        panel.onFilterLongClick(info);
        panel.updateProgress(toUs);
        panel.onFilterRelease(info);
    }

    private static List<String> ranges() {
        List<String> shown = new ArrayList<>();
        for (EffectProgressInfo info : EffectProgressManager.getInstance().getProgressList()) {
            // Times are microseconds cut to whole seconds by integer division, so 3,000,000 shows
            // as 3 and 2,500,000 would show as 2.
            shown.add(info.filterName + " " + info.startTime / 1000000 + "-" + info.endTime / 1000000);
        }
        return shown;
    }

    @Test
    public void aNewRangeTrimsOrSplitsOtherFiltersJoinsItsOwnAndUndoBringsThemBack() {
        Screens.app();
        Activity host = Robolectric.setupActivity(Activity.class);
        RelativeLayout container = new RelativeLayout(host);
        host.setContentView(container);
        EffectEditPanel panel = new EffectEditPanel(host, container, null);
        panel.showPanel(0, 10000000L);
        EffectInfo blur = effect("Blur");
        EffectInfo spooky = effect("Spooky");

        paint(panel, blur, 0, 5000000L);
        paint(panel, spooky, 3000000L, 8000000L);
        // Spooky 3-8 overlaps Blur 0-5, so Blur is cut back to 0-3, where Spooky starts.
        assertEquals(List.of("Blur 0-3", "Spooky 3-8"), ranges());

        paint(panel, blur, 7000000L, 9000000L);
        // Blur 7-9 cuts the tail of Spooky from 3-8 to 3-7 and is listed as a separate entry, not
        // merged with Blur 0-3.
        assertEquals(List.of("Blur 0-3", "Spooky 3-7", "Blur 7-9"), ranges());

        paint(panel, spooky, 1000000L, 2000000L);
        // Spooky 1-2 lies inside Blur 0-3, which splits into 0-1 and 2-3; the new range goes to
        // the end of the list.
        assertEquals(List.of("Blur 0-1", "Blur 2-3", "Spooky 3-7", "Blur 7-9", "Spooky 1-2"), ranges());

        paint(panel, blur, 2000000L, 2000000L);
        assertEquals("an empty range is dropped", 4, panel.getAppliedEffects().size());

        // Undo brings back the list from before the Spooky 1-2 paint, with Blur 0-3 whole again.
        panel.undo();
        assertEquals(List.of("Blur 0-3", "Spooky 3-7", "Blur 7-9"), ranges());
    }
}
