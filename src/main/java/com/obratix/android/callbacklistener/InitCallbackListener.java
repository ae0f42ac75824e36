/*
 * Told by RequestHelper.initConfig, on its worker thread, whether the config arrived.
 */
package com.obratix.android.callbacklistener;

public interface InitCallbackListener {
    void onSuccess();

    void onFailed();
}
