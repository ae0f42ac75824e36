package com.obratix.android.helper;

import android.app.Activity;

/**
 * Kept by SdkLoader, with the activity the SDK was started on.
 */
public class SdkHelper {
    private static final SdkHelper INSTANCE = new SdkHelper();
    private Activity activity;

    public static SdkHelper getInstance() {
        return INSTANCE;
    }

    public SdkHelper init(Activity activity) {
        this.activity = activity;
        return this;
    }
}
