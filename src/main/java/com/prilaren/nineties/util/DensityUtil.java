/*
 * Converts dp values to whole pixels through one shared instance, using the display density of an
 * application context read once when the class loads.
 */
package com.prilaren.nineties.util;

import android.content.Context;
import android.util.Log;

import com.prilaren.nineties.MyApplication;

public class DensityUtil {

    public static final DensityUtil instance = new DensityUtil();
    private static final Context appContext = MyApplication.appContext;

    private DensityUtil() {
    }

    public int dpToPx(float dpValue) {
        float scale;

        try {
            scale = appContext.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            Log.e("TAG", "dp2px: ",e);
            return (int) dpValue;
        }

        // Rounds to the nearest pixel: density 2.75 turns 10dp into 27.5 + 0.5 = 28. If reading
        // the density throws, including when the captured context is null, the dp value is
        // returned truncated and unscaled.
        return (int) (dpValue * scale + 0.5f);
    }
}
