// Stand-in for the TopOn ad network SDK's entry, which no registry here serves.
package com.anythink.core.api;

import android.content.Context;

public class ATSDK {
    static String appId;

    /**
     * From here on the network serves this app's placements.
     */
    public static void init(Context context, String appId, String appKey) {
        ATSDK.appId = appId;
    }
}
