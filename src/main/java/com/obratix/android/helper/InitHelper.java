package com.obratix.android.helper;

import android.app.Activity;

public class InitHelper {
    private static volatile boolean finished;

    /**
     * Marks the SDK's start as finished; running it again changes nothing.
     */
    public static void finishInit(Activity activity) {
        finished = true;
    }
}
