/*
 * Argument-less callback that IBSGameSdk.exit takes to signal the exit.
 */
package com.obratix.android.callbacklistener;

public interface ExitCallbackListener {
    void onExit();
}
