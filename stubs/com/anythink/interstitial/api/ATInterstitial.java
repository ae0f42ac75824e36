// Part of the TopOn ad network stand-in: a full-screen ad shown over the activity's content.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdNetwork;

public class ATInterstitial {
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetwork.later(new Runnable() {
            @Override
            public void run() {
                AdError error = AdNetwork.noFill(placementId);
                ready = error == null;
                if (ready) {
                    listener.onInterstitialAdLoaded();
                } else {
                    listener.onInterstitialAdLoadFail(error);
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * The video can't play on an activity that is going away.
     */
    public void show(Activity activity) {
        ready = false;
        if (activity.isFinishing()) {
            listener.onInterstitialAdVideoError(new AdError("5001", "activity is finishing"));
            return;
        }
        AdNetwork.attach(activity.findViewById(android.R.id.content), new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClicked(new ATAdInfo());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdVideoEnd(new ATAdInfo());
                listener.onInterstitialAdClose(new ATAdInfo());
            }
        });
        listener.onInterstitialAdShow(new ATAdInfo());
        listener.onInterstitialAdVideoStart(new ATAdInfo());
    }
}
