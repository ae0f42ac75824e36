/*
 * Keeps ANDROID_ID in a static field that is empty until init runs.
 */
package com.obratix.android.utils.udid;

import android.app.Activity;
import android.provider.Settings;

/**
 * The device's ANDROID_ID, one part of GameConfig.sdkDeviceId.
 */
public class UdidManager {
    public static String udid = "";

    public static void init(Activity activity) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null answer becomes empty, so GameConfig's joined id gets an empty part instead of
        // "null".
        udid = androidId == null ? "" : androidId;
    }
}
