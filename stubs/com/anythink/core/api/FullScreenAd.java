// Part of the TopOn ad network stand-in: what its full-screen ads (interstitial, reward video) share.
package com.anythink.core.api;

import android.app.Activity;

/**
 * Loads for its placement, then plays over the activity's content until the player closes it; it
 * can't play on an activity that is going away.
 */
public abstract class FullScreenAd {
    private final String placementId;
    private boolean ready;

    protected FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    protected abstract void loaded(AdError error);

    protected abstract void shown();

    protected abstract void clicked();

    protected abstract void closed();

    protected abstract void playFailed(AdError error);

    public void load() {
        AdNetwork.later(new Runnable() {
            @Override
            public void run() {
                AdError error = AdNetwork.noFill(placementId);
                ready = error == null;
                loaded(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        ready = false;
        if (activity.isFinishing()) {
            playFailed(new AdError("5001", "activity is finishing"));
            return;
        }
        AdNetwork.attach(activity.findViewById(android.R.id.content), new Runnable() {
            @Override
            public void run() {
                clicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                closed();
            }
        });
        shown();
    }
}
