// Stand-in for the phone's OAID service (the vendor's advertising-id provider), which can't be
// had on these machines.
package com.phone.oaid;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * This device's OAID: stable for the device, derived from its ANDROID_ID.
 */
public class OaidService {

    public static String getOaid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
