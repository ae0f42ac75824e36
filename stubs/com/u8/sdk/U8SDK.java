// Stand-in for the U8 host framework, which loads the plug-ins on a real device and is not to be
// had here: it keeps the Application and the SDKParams and runs the plug-ins' application starts.
package com.u8.sdk;

import android.app.Application;

public class U8SDK {
    private static final U8SDK INSTANCE = new U8SDK();
    private Application application;
    private SDKParams sdkParams;

    public static U8SDK getInstance() {
        return INSTANCE;
    }

    /**
     * The host's application start: keeps the application and the params, then starts each plug-in.
     */
    public void onAppCreate(Application application, SDKParams sdkParams, IApplicationListener... plugins) {
        this.application = application;
        this.sdkParams = sdkParams;
        for (IApplicationListener plugin : plugins) {
            plugin.onProxyCreate();
        }
    }

    public Application getApplication() {
        return application;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }
}
