package com.bilibili.track.api;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers upload results on the main thread, whichever thread builds it.
 */
public class HttpRequestHandler extends Handler {
    public HttpRequestHandler() {
        super(Looper.getMainLooper());
    }
}
