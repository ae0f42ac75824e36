// Stand-in for the app store's install referrer service (the Binder an app gets when it binds the
// store's IGetInstallReferrerService); the store itself can't be had here.
package com.android.vending.referrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

/**
 * Answers the referrer transaction for the package named in the request bundle ("package_name").
 */
public class StoreReferrerService extends Binder {
    public static final String DESCRIPTOR =
            "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    private final long installSeconds;

    public StoreReferrerService(long installSeconds) {
        this.installSeconds = installSeconds;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != FIRST_CALL_TRANSACTION) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle request = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
        String packageName = request.getString("package_name", "");
        Bundle answer = new Bundle();
        answer.putString("install_referrer", "utm_source=store&utm_content=" + packageName);
        answer.putLong("referrer_click_timestamp_seconds", installSeconds - 60);
        answer.putLong("install_begin_timestamp_seconds", installSeconds);
        reply.writeNoException();
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }
}
