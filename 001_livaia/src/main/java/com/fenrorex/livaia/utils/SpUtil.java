/*
 * Reads and writes strings and booleans in one private SharedPreferences file, which is opened
 * again on each call.
 */
package com.fenrorex.livaia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    /**
     * Every method uses this one file, so keys from all callers share one namespace and must not
     * collide.
     */
    private static final String SP_NAME = "livaia_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value in memory.
        getSp(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key was never stored.
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }
}
