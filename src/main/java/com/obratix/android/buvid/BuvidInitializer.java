package com.obratix.android.buvid;

import android.app.Activity;

public class BuvidInitializer {

    /**
     * Makes this device's id at start, if it has none yet.
     */
    public static void init(Activity activity) {
        BuvidInfo.getInstance(activity.getApplicationContext());
    }
}
