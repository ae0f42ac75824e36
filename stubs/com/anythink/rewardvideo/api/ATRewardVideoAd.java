// Part of the TopOn ad network stand-in: a reward video shown over the activity's content; the
// reward is earned when the player closes it after it played.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdNetwork;

public class ATRewardVideoAd {
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetwork.later(new Runnable() {
            @Override
            public void run() {
                AdError error = AdNetwork.noFill(placementId);
                ready = error == null;
                if (ready) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailed(error);
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        if (activity.isFinishing()) {
            listener.onRewardedVideoAdPlayFailed(new AdError("5001", "activity is finishing"), new ATAdInfo());
            return;
        }
        AdNetwork.attach(activity.findViewById(android.R.id.content), new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayClicked(new ATAdInfo());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdPlayEnd(new ATAdInfo());
                listener.onReward(new ATAdInfo());
                listener.onRewardedVideoAdClosed(new ATAdInfo());
            }
        });
        listener.onRewardedVideoAdPlayStart(new ATAdInfo());
    }
}
