/*
 * Forwards each IAction callback, with its SDKParams unchanged, to the shared AppsflyerSDK
 * instance. Most calls map to the same-named method there, but enterGame reuses login, so entering
 * the game and logging in both produce the same af_login event.
 */
package com.u8.sdk.action.appsflyer;

import com.u8.sdk.IAction;
import com.u8.sdk.SDKParams;

public class AppsflyerAction implements IAction {
    @Override
    public void register(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().register(sdkParams);
    }

    @Override
    public void login(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().login(sdkParams);
    }

    @Override
    public void buy(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().buy(sdkParams);
    }

    @Override
    public void purchase(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().purchase(sdkParams);
    }

    @Override
    public void createRole(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().createRole(sdkParams);
    }

    @Override
    public void enterGame(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().login(sdkParams);
    }

    @Override
    public void levelUp(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().levelUp(sdkParams);
    }

    @Override
    public void task(SDKParams sdkParams) {
        AppsflyerSDK.getInstance().task(sdkParams);
    }

    @Override
    public void customEvent(String type, SDKParams sdkParams) {
        AppsflyerSDK.getInstance().customEvent(type,sdkParams);
    }

    /**
     * Answers true for every method name, so callers treat every action as supported, including
     * buy, which logs no event.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

}
