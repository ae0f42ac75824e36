package com.obratix.android.callbacklistener;

/**
 * The game's account listener, kept by ObraTix.setAccountListener.
 */
public interface AccountCallBackListener {
}
