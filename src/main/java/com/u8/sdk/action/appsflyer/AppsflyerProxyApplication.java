package com.u8.sdk.action.appsflyer;

import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

/**
 * Hooks into the host application lifecycle: creation starts AppsFlyer with the host's params.
 */
public class AppsflyerProxyApplication implements IApplicationListener {
    @Override
    public void onProxyCreate() {
        AppsflyerSDK.getInstance().init(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onProxyTerminate() {
    }
}
