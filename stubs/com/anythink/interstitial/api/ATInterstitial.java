// Part of the TopOn ad network stand-in: a full-screen ad shown over the activity's content.
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.FullScreenAd;

public class ATInterstitial extends FullScreenAd {
    private ATInterstitialListener listener;

    /**
     * This stub drops the context; TopOn's interstitial keeps it to load the ad.
     */
    public ATInterstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loaded(AdError error) {
        if (error == null) {
            listener.onInterstitialAdLoaded();
        } else {
            listener.onInterstitialAdLoadFail(error);
        }
    }

    @Override
    protected void shown() {
        listener.onInterstitialAdShow(new ATAdInfo());
        listener.onInterstitialAdVideoStart(new ATAdInfo());
    }

    @Override
    protected void clicked() {
        listener.onInterstitialAdClicked(new ATAdInfo());
    }

    @Override
    protected void closed() {
        listener.onInterstitialAdVideoEnd(new ATAdInfo());
        listener.onInterstitialAdClose(new ATAdInfo());
    }

    @Override
    protected void playFailed(AdError error) {
        listener.onInterstitialAdVideoError(error);
    }
}
