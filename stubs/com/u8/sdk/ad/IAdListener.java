// Stand-in for the U8 host's ad listener.
package com.u8.sdk.ad;

public interface IAdListener {
    void onFailed(int code, String msg);

    void onLoaded();

    void onShow();

    void onClicked();

    void onClosed();

    void onSkip();
}
