/*
 * Reads and writes one private preferences file. The type of the default decides which getter is
 * used, so a Boolean default reads a boolean and any other default reads a String.
 */
package com.bilibili.baseconnect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the tracking library, typed by the default or the value given.
 */
public class SPUtil {
    private static final String FILE_NAME = "base_sdk_connect";

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // A default that is neither Boolean nor String throws ClassCastException. With a null
        // default, a missing key returns null.
        return sp.getString(key, (String) defaultObject);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Any non-Boolean value is stored in its String form, so an Integer 5 is stored as
            // "5". apply updates memory at once and writes to disk in the background.
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }
}
