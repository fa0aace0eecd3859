/*
 * Reads, applies and stores the app's UI locale. setLocale compares the requested locale with the
 * current resource configuration and rewrites the configuration only when they differ. It then
 * saves the locale as a fastjson string in a private SharedPreferences file. getSavedLocale reads
 * that string back and parses it.
 */
package com.prilaren.nineties.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;

import java.util.Locale;

public class LocaleUtil {

    /**
     * These are the predefined choices; the Russian, Spanish and Portuguese locales are built from
     * bare language codes with no country.
     */
    public static final Locale localeChinese = Locale.CHINESE;
    public static final Locale localeEnglish = Locale.ENGLISH;
    public static final Locale localeRussian = new Locale("ru");
    public static final Locale localeSpanish = new Locale("es");
    public static final Locale localePortuguese = new Locale("pt");

    public static String localeToString(Locale locale) {
        return JSON.toJSONString(locale);
    }

    public static Locale getSavedLocale(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("LOCALE_FILE", Context.MODE_PRIVATE);
        // Whatever parseLocale makes of the stored JSON is returned; a value exists only after
        // saveLocale or setLocale has run.
        String string = preferences.getString("LOCALE_KEY", "");
        return parseLocale(string);
    }

    private static Locale parseLocale(String s) {
        // Reverses localeToString: fastjson turns the stored JSON text back into a Locale.
        return JSON.parseObject(s, Locale.class);
    }

    public static void saveLocale(Context context, Locale locale) {
        SharedPreferences preferences = context.getSharedPreferences("LOCALE_FILE", Context.MODE_PRIVATE);
        if (preferences != null) {
            String localeStr = localeToString(locale);
            preferences.edit().putString("LOCALE_KEY", localeStr).apply();
        }
    }

    public static Locale getCurrentLocale(Context context) {
        // From API 24 the configuration holds a locale list and its first entry is the primary
        // locale; older versions expose a single field.
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public static void setLocale(Context context, Locale locale) {
        // A null locale, or one equal to the current locale, causes neither an update nor a save.
        if (isLocaleChanged(context, locale)) {
            Configuration configuration = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The resources of this context are updated first, and the locale is saved only after
            // that.
            context.getResources().updateConfiguration(configuration, metrics);
            saveLocale(context, locale);
        }
    }

    public static boolean isLocaleChanged(Context context, Locale locale) {
        // Null counts as unchanged, so setLocale(context, null) does nothing.
        return locale!=null && !getCurrentLocale(context).equals(locale);
    }

}
