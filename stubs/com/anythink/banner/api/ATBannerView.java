// Part of the TopOn ad network stand-in: a banner that loads its creative into itself.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.api.AdNetwork;

import java.util.Map;

public class ATBannerView extends FrameLayout {
    private String placementId;
    private ATBannerListener listener;
    private boolean destroyed;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    /**
     * This stub drops the extras; TopOn applies them, such as the banner size, to the request.
     */
    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void loadAd() {
        AdNetwork.later(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // A fill here depends only on the placement prefix, not on TopOn's servers.
                AdError error = AdNetwork.noFill(placementId);
                if (error != null) {
                    listener.onBannerFailed(error);
                    return;
                }
                listener.onBannerLoaded();
                AdNetwork.attach(ATBannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerClicked(new ATAdInfo());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onBannerClose(new ATAdInfo());
                    }
                });
                listener.onBannerShow(new ATAdInfo());
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
