// Stand-in for the U8 host's listener of a loaded reward video that the game shows when it wants.
package com.u8.sdk.ad;

public interface IRewardedAdListener {
    void onFailed(int code, String msg);

    void onLoaded(RewardedVideoAd ad);

    void onShow();

    void onClicked();

    void onClosed();

    void onSkip();

    void onReward(String itemName, int count);
}
