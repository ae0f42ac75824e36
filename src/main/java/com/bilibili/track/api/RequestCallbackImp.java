/*
 * Carries one upload's outcome to the subclass. TrackApi calls the package-private deliver methods
 * from its worker thread. Each delivery posts one Runnable, so onSuccess or onFailed runs on the
 * handler's looper rather than on the worker thread.
 */
package com.bilibili.track.api;

/**
 * The result of one upload, delivered through the handler it was built with.
 */
public abstract class RequestCallbackImp {
    private final HttpRequestHandler handler;

    public RequestCallbackImp(HttpRequestHandler handler) {
        this.handler = handler;
    }

    public abstract void onFailed(String errorMsg);

    public abstract void onSuccess(Object arg);

    void deliverSuccess(final Object arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(arg);
            }
        });
    }

    void deliverFailure(final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailed(errorMsg);
            }
        });
    }
}
