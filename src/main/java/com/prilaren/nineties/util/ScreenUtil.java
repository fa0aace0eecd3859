/*
 * Screen size and unit conversions, all read from the context held by AppContextHolder.
 */
package com.prilaren.nineties.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prilaren.utils.AppContextHolder;

public class ScreenUtil {
    public static int getScreenWidth() {
        DisplayMetrics metrics = AppContextHolder.context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int dpToPx(float dp) {
        float density = AppContextHolder.context.getResources().getDisplayMetrics().density;
        // Unlike DensityUtil.dpToPx this truncates with no 0.5 rounding, so 10dp at density 2.75
        // gives 27, not 28.
        return (int) (dp * density);
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) AppContextHolder.context.getSystemService(Context.WINDOW_SERVICE);
        Point pt = new Point();
        // Height comes from the real display size, while width comes from display metrics, so the
        // two values can describe different areas.
        wm.getDefaultDisplay().getRealSize(pt);
        return pt.y;
    }

    public static int spToPx(float spValue) {
        final float fontScale = AppContextHolder.context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size setting, and the result is rounded to the
        // nearest pixel.
        return (int) (spValue * fontScale + 0.5f);
    }
}
