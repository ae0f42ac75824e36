// Stand-in for the U8 host's plug-in interface for player actions (attribution plug-ins).
package com.u8.sdk;

public interface IAction {
    void register(SDKParams sdkParams);

    void login(SDKParams sdkParams);

    void buy(SDKParams sdkParams);

    void purchase(SDKParams sdkParams);

    void createRole(SDKParams sdkParams);

    void enterGame(SDKParams sdkParams);

    void levelUp(SDKParams sdkParams);

    void task(SDKParams sdkParams);

    void customEvent(String type, SDKParams sdkParams);

    boolean isSupportMethod(String methodName);
}
