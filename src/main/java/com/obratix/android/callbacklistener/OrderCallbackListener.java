package com.obratix.android.callbacklistener;

/**
 * The first argument of each call is the order's key: outTradeNo for pay, productId for payV2.
 */
public interface OrderCallbackListener {
    void onSuccess(String outTradeNo, String bsTradeNo);

    void onFailed(String outTradeNo, ObraTixError error);

    void onError(String outTradeNo, ObraTixError error);
}
