/*
 * Hooks the TopOn wrapper into the application lifecycle. On create it initializes ToponAdSDK from
 * U8SDK's parameters, then gives WebView a per-process data directory; the other lifecycle hooks
 * do nothing.
 */
package com.u8.sdk.ad.topon;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

public class ToponProxyApplication implements IApplicationListener {
    @Override
    public void onProxyCreate() {
        ToponAdSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
        handleWebView();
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

    private void handleWebView() {
        // android 9.0以上的系统兼容topon WebView的特殊处理
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = U8SDK.getInstance().getApplication().getPackageName();
            // On Android 9 and later, WebView cannot share one data directory across processes.
            // Any process whose name differs from the package name therefore gets a suffix equal
            // to its process name.
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }
}
