// Stand-in for Xiaomi's GetApps referrer listener interface, which AppsFlyer loads at init; the
// Xiaomi library is not on Maven Central.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
