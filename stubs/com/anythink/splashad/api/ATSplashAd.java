// Part of the TopOn ad network stand-in: a splash ad, loaded by loadAd and shown in the container
// the game gives.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdNetwork;

public class ATSplashAd {
    private final ATSplashAdListener listener;
    private final String placementId;
    private View creative;

    /**
     * This stub ignores the context, request info and fetchTimeout, so a load is never cut short,
     * unlike TopOn, which bounds the load by the timeout.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo,
                      ATSplashAdListener listener, int fetchTimeout) {
        this.listener = listener;
        this.placementId = placementId;
    }

    public void loadAd() {
        AdNetwork.later(new Runnable() {
            @Override
            public void run() {
                AdError error = AdNetwork.noFill(placementId);
                if (error == null) {
                    listener.onAdLoaded();
                } else {
                    listener.onNoAdError(error);
                }
            }
        });
    }

    /**
     * The stand-in keeps no default splash configs, so there is nothing to check.
     */
    public static void checkSplashDefaultConfigList(Context context, String placementId, Object defaultConfig) {
    }

    public void show(Activity activity, ViewGroup container) {
        creative = AdNetwork.attach(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick(new ATAdInfo());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdDismiss(new ATAdInfo());
            }
        });
        listener.onAdShow(new ATAdInfo());
    }

    public void onDestory() {
        if (creative != null && creative.getParent() != null) {
            ((ViewGroup) creative.getParent()).removeView(creative);
        }
    }
}
