/*
 * Sends a throwable to the Android log at warning level under the tag ObraTix, with its stack
 * trace.
 */
package com.obratix.android.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ObraTix";

    public static void printExceptionStackTrace(Exception e) {
        printThrowableStackTrace(e);
    }

    public static void printThrowableStackTrace(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
