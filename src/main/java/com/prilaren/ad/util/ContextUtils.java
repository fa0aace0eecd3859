package com.prilaren.ad.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtils {

    /** The activity a view's context belongs to, or null. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
