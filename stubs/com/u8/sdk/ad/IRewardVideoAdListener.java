// Stand-in for the U8 host's reward video listener.
package com.u8.sdk.ad;

public interface IRewardVideoAdListener extends IAdListener {
    void onReward(String itemName, int count);
}
