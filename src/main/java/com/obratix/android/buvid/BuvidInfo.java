/*
 * Lazily makes the process-wide id: it reads the "buvid" preference and, when that is absent,
 * makes and stores a new one, then keeps it in a static field.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

/**
 * This device's id, made once and kept on the device.
 */
public class BuvidInfo {
    private static BuvidInfo instance;
    public final String deviceId;

    private BuvidInfo(String deviceId) {
        this.deviceId = deviceId;
    }

    public static synchronized BuvidInfo getInstance(Context context) {
        if (instance == null) {
            SharedPreferences preferences = context.getSharedPreferences("obratix_buvid", Context.MODE_PRIVATE);
            String deviceId = preferences.getString("buvid", null);
            if (deviceId == null) {
                // "XY" plus the 32 hex digits of a random UUID with its four hyphens removed,
                // upper-cased: 34 characters in all.
                deviceId = "XY" + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
                preferences.edit().putString("buvid", deviceId).commit();
            }
            instance = new BuvidInfo(deviceId);
        }
        return instance;
    }
}
