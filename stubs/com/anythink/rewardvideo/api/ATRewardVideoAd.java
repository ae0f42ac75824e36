// Part of the TopOn ad network stand-in: a reward video shown over the activity's content; the
// reward is earned when the player closes it after it played.
package com.anythink.rewardvideo.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.FullScreenAd;

public class ATRewardVideoAd extends FullScreenAd {
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(AdError error) {
        if (error == null) {
            listener.onRewardedVideoAdLoaded();
        } else {
            listener.onRewardedVideoAdFailed(error);
        }
    }

    @Override
    protected void shown() {
        listener.onRewardedVideoAdPlayStart(new ATAdInfo());
    }

    @Override
    protected void clicked() {
        listener.onRewardedVideoAdPlayClicked(new ATAdInfo());
    }

    @Override
    protected void closed() {
        listener.onRewardedVideoAdPlayEnd(new ATAdInfo());
        listener.onReward(new ATAdInfo());
        listener.onRewardedVideoAdClosed(new ATAdInfo());
    }

    @Override
    protected void playFailed(AdError error) {
        listener.onRewardedVideoAdPlayFailed(error, new ATAdInfo());
    }
}
