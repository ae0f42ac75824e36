/*
 * Collects every ad plug-in callback from both listener interfaces as a string in a synchronized
 * list, in arrival order, and keeps the RewardedVideoAd that the rewarded load hands over.
 */
package support;

import com.u8.sdk.ad.IRewardVideoAdListener;
import com.u8.sdk.ad.IRewardedAdListener;
import com.u8.sdk.ad.RewardedVideoAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the ad plug-in's callbacks as "onLoaded", "onFailed 56", "onReward gem 5", ...
 */
public class AdCalls implements IRewardVideoAdListener, IRewardedAdListener {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null until onLoaded(RewardedVideoAd) stores the ad.
     */
    public volatile RewardedVideoAd ad;

    @Override
    public void onFailed(int code, String msg) {
        calls.add("onFailed " + code);
    }

    @Override
    public void onLoaded() {
        calls.add("onLoaded");
    }

    /**
     * Both onLoaded overloads add the same entry, so the list alone doesn't tell which listener
     * fired.
     */
    @Override
    public void onLoaded(RewardedVideoAd ad) {
        this.ad = ad;
        calls.add("onLoaded");
    }

    @Override
    public void onShow() {
        calls.add("onShow");
    }

    @Override
    public void onClicked() {
        calls.add("onClicked");
    }

    @Override
    public void onClosed() {
        calls.add("onClosed");
    }

    @Override
    public void onSkip() {
        calls.add("onSkip");
    }

    @Override
    public void onReward(String itemName, int count) {
        calls.add("onReward " + itemName + " " + count);
    }
}
