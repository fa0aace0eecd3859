package com.prilaren.nineties.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class NavigationBarUtil {

    /**
     * Check if the device has navigation bar
     *
     * @param activity The activity to check
     * @return true for having navigation bar
     */
    public static boolean hasNavigationBar(Activity activity) {
        // Only heights are compared, so a bar at the side of the screen shrinks width, not height,
        // and is not detected.
        boolean hasNavigationBar = false;
        //    这里如果有导航栏，则真实高度大于显示高度，如果没有导航栏，则两者相等，
        // 所以就可以简单的做一个判断就可以了
        if (Build.VERSION.SDK_INT >= 17) {
            // this is for sdk level 17 and up
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point realDisPlay = new Point();
            Point displayNoNavigation = new Point();
            display.getSize(displayNoNavigation);
            display.getRealSize(realDisPlay);
            if (realDisPlay.y != displayNoNavigation.y) {
                hasNavigationBar = true;
            }
        } else {
            // Check the device menu key
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            // Check the device hardware
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Below API 17, a device without hardware back and menu keys is assumed to have a
            // software bar.
            if (!hasBackKey && !hasMenuKey) {
                hasNavigationBar = true;
            }
        }
        return hasNavigationBar;
    }

    /**
     * Get the height of software navigation bar
     *
     * @param activity The activity containing the navigation bar
     * @return The pixel of navigation bar's height
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Returns 0 when no bar is detected.
        if (!hasNavigationBar(activity)) return 0;
        Resources resources = activity.getResources();
        // If the system dimen is missing, the id is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        return resources.getDimensionPixelSize(resourceId);
    }
}
