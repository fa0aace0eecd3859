package com.prilaren.utils;

import android.content.Context;

/**
 * The application context for the library classes that take none as a parameter.
 * AppInitializer sets it before anything else runs.
 */
public class AppContextHolder {
    public static Context context;
}
