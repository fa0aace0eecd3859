/*
 * Shows a TipDialog over a bare activity and checks that it shows its message, closes on OK and
 * calls its listener exactly once.
 */
package com.prilaren.nineties.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ryzenrise.mage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {

    @Test
    public void showsTheMessageAndTellsTheListenerWhenOkClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] closed = {0};
        TipDialog dialog = new TipDialog(activity, "saved", () -> closed[0]++);
        dialog.show();

        assertEquals("saved", ((TextView) dialog.findViewById(R.id.tip_text)).getText().toString());
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.ok_btn).performClick();
        // Idles the main looper so anything the click posted has run before the checks.
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(closed[0] == 1);
    }
}
