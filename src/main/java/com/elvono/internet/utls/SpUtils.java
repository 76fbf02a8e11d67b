/*
 * Stores and reads booleans in the private preferences file named config.
 */
package com.elvono.internet.utls;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String NAME = "config";

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // commit writes to disk on the calling thread before returning; its success flag is
        // ignored.
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 没存过时返回 false
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
