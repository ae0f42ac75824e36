/*
 * Declares the calls a game makes on the SDK: account calls answer through a CallbackListener,
 * exit through an ExitCallbackListener and pay through an OrderCallbackListener, while createRole
 * and setAccountListener take no result callback.
 */
package com.obratix.android.dynamic;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

/**
 * The account and payment calls a game makes on the SDK.
 */
public interface IBSGameSdk {
    void register(CallbackListener listener);

    void login(CallbackListener listener);

    void logout(CallbackListener listener);

    void exit(ExitCallbackListener listener);

    /**
     * Returns nothing directly; the order's outcome reaches orderListener's onSuccess, onFailed or
     * onError.
     */
    void pay(long orderId, String username, String role, String serverName, int totalFee, int gameMoney,
             String outTradeNo, String subject, String extra1, String extra2, String extra3, String extra4,
             OrderCallbackListener orderListener);

    void getUserInfo(CallbackListener listener);

    void isLogin(CallbackListener listener);

    void isRealNameAuth(CallbackListener listener);

    void createRole(String role, String serverName);

    void setAccountListener(AccountCallBackListener listener);
}
