/*
 * Adapts the platform's ad interface to the TopOn wrapper. Each supported show or load call is
 * forwarded to the shared ToponAdSDK singleton, together with the activity given at construction.
 * Only the position-based banner call is posted to the UI thread; the other calls run on whatever
 * thread invokes them. Splash, native loading and view binding do nothing here, and
 * isSupportMethod reports the first two as unsupported so callers can check before calling.
 */
package com.u8.sdk.ad.topon;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.u8.sdk.IAd;
import com.u8.sdk.ad.IAdListener;
import com.u8.sdk.ad.INativeAdListener;
import com.u8.sdk.ad.IRewardVideoAdListener;
import com.u8.sdk.ad.IRewardedAdListener;
import com.u8.sdk.ad.NativeAdData;

import java.util.List;

public class ToponAd implements IAd {
    /**
     * Fixed at construction and passed to every forwarded call, so all ad objects are created
     * against this activity.
     */
    private Activity context;
    public ToponAd(Activity context) {
        this.context = context;
    }
    @Override
    public void showBannerAd(final int pos, final IAdListener listener) {
        // The banner is built and added to a container inside this runnable, and Android only
        // allows view changes on the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToponAdSDK.getInstance().showBannerAd(context, pos, listener);
            }
        });
    }

    @Override
    public void showBannerAd(ViewGroup containerView, IAdListener listener) {
        ToponAdSDK.getInstance().showBannerAd(context, containerView, listener);
    }
    @Override
    public void showSplashAd(IAdListener listener) {
    }

    @Override
    public void showPopupAd(IAdListener listener) {
        ToponAdSDK.getInstance().showPopupAd(context, listener);
    }

    @Override
    public void showVideoAd(IAdListener listener) {
        ToponAdSDK.getInstance().showVideoAd(context, listener);
    }

    @Override
    public void showRewardVideoAd(String itemName, int itemNum, IRewardVideoAdListener listener) {
        ToponAdSDK.getInstance().showRewardVideoAd(context, itemName, itemNum, listener);
    }

    @Override
    public void loadRewardVideoAd(String itemName, int itemNum, IRewardedAdListener listener) {
        ToponAdSDK.getInstance().loadRewardVideoAd(context, itemName, itemNum, listener);
    }

    @Override
    public void loadNativeAd(Activity context, INativeAdListener listener) {
    }

    @Override
    public boolean bindAdToView(Activity context, NativeAdData data, ViewGroup containerView, List<View> clickableViews, View dislikeView, IAdListener listener) {
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // The comparison ignores case, so "SHOWSPLASHAD" also returns false; any other name,
        // including bindAdToView, returns true.
        if("showSplashAd".equalsIgnoreCase(methodName)) return false;
        if("loadNativeAd".equalsIgnoreCase(methodName)) return false;
        return true;
    }
}
