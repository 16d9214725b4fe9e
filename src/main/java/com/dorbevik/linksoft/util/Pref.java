package com.dorbevik.linksoft.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in the "config" preferences, the file the rest of the app uses.
 */
public class Pref {

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanDefTrue(String key, Context context) {
        return get(context).getBoolean(key, true);
    }

    public static boolean getBooleanDefFalse(String key, Context context) {
        return get(context).getBoolean(key, false);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        get(context).edit().putBoolean(key, value).commit();
    }
}
