/*
 * Wraps the TopOn SDK for banner, interstitial and rewarded-video ads. initSDK must run first: it
 * reads the credentials and placement IDs from SDKParams and initializes ATSDK, and every later ad
 * call uses those stored IDs. One banner view, one interstitial and one rewarded-video object are
 * held at a time, and each new request replaces the previous one. Each ad type builds an SDK
 * object, attaches a listener that turns SDK callbacks into the platform listener's callbacks, and
 * then loads; interstitials and the show-style video calls display the ad as soon as it loads.
 */
package com.u8.sdk.ad.topon;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.ad.IAdListener;
import com.u8.sdk.ad.INativeAdListener;
import com.u8.sdk.ad.IRewardVideoAdListener;
import com.u8.sdk.ad.IRewardedAdListener;
import com.u8.sdk.ad.NativeAdData;
import com.u8.sdk.ad.RewardedVideoAd;
import com.u8.sdk.utils.U8AdUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToponAdSDK {
    /**
     * Created on the first getInstance call and then shared by ToponAd and the proxy application.
     */
    private static ToponAdSDK instance = null;
    private ToponAdSDK(){}
    public static ToponAdSDK getInstance(){
        if(instance == null) {
            instance = new ToponAdSDK();
        }
        return instance;
    }

    /**
     * These are filled by initSDK and stay null until it runs; each ad object takes whichever
     * value is present when it is created.
     */
    private String bannerAdID;
    private String popupAdID;
    private String rewardVideoAdID;
    private String splashAdID;
    /**
     * Stored by showSplashAd and handed out by getSplashListener; nothing in this class calls it.
     */
    private IAdListener splashListener;

    private ATBannerView mBannerView;
    private ATInterstitial mInterstitialAd;
    private ATRewardVideoAd mRewardVideoAd;

    /**
     * All reads sit inside the try, so an exception from a read or from ATSDK.init is printed and
     * swallowed. Fields assigned before the failure keep their values, and the rest stay null.
     */
    public void initSDK(final SDKParams params) {
        // 初始化TopOn SDK
        try {
            String appID = params.getString("TA_APP_ID");
            String appKey = params.getString("TA_APP_KEY");
            bannerAdID = params.getString("TA_BANNER_ID");
            popupAdID = params.getString("TA_POPUP_ID");
            rewardVideoAdID = params.getString("TA_VIDEO_ID");
            splashAdID = params.getString("TA_SPLASH_ID");
            // The SDK is initialized with the Application from U8SDK rather than an activity, so
            // it can run from onProxyCreate before any screen exists.
            ATSDK.init(U8SDK.getInstance().getApplication(), appID, appKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBannerAd(final Activity context, final int pos, final IAdListener listener) {
        // U8AdUtils builds the container from the position code, and the container overload then
        // creates the banner inside it.
        ViewGroup banner = U8AdUtils.generateBannerViewContainer(context, pos);
        showBannerAd(context, banner, listener);
    }

    /**
     * Only one banner is kept. A new call detaches, destroys and drops the previous one before
     * creating the next.
     */
    public void showBannerAd(final Activity context, final ViewGroup containerView, final IAdListener listener) {
        // 销毁旧的横幅广告
        if(mBannerView != null) {
            // The old view is detached before it is destroyed. Its parent may already be null if
            // onBannerClose removed it.
            if(mBannerView.getParent() != null) {
                ((ViewGroup)mBannerView.getParent()).removeView(mBannerView);
            }
            mBannerView.destroy();
            mBannerView.removeAllViews();
            mBannerView = null;
        }
        mBannerView = new ATBannerView(context);
        mBannerView.setPlacementId(bannerAdID);

        // 设置广告位高，宽
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is the full screen width in pixels and the height wraps content; on a 1080 px
        // wide screen, for example, the banner is 1080 px wide.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBannerView.setLayoutParams(params);

        // 添加到广告容器
        containerView.addView(mBannerView);

        // 设置横幅广告回调
        mBannerView.setBannerAdListener(new ATBannerListener() {

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // Refresh failures are only logged, and the listener hears nothing about them.
                Log.e("U8SDK", "sdk banner ad refresh failed. code:" + adError.getCode() +"; msg:" + adError.getDesc());
            }

            @Override
            public void onBannerLoaded() {
                listener.onLoaded();
            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e("U8SDK", "sdk banner ad load failed. code:" + adError.getCode() +"; msg:" + adError.getDesc());
                // Load failures are reported with code 56, the same code the popup and
                // rewarded-video loaders use; play failures use 57.
                listener.onFailed(56, "sdk banner ad load failed");
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
                listener.onClicked();
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                listener.onShow();
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // Closing only removes the view. The banner is destroyed on the next showBannerAd
                // call, which still finds it in mBannerView.
                if(mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup)mBannerView.getParent()).removeView(mBannerView);
                }
            }
        });

        // 设置标签
        Map<String, Object> localExtra = new HashMap<>();
        mBannerView.setLocalExtra(localExtra);
        // 加载
        mBannerView.loadAd();
    }

    /**
     * Keeps the listener that SplashAdActivity reports to.
     */
    public void showSplashAd(IAdListener listener) {
        splashListener = listener;
    }

    public String getSplashAdID() {
        return splashAdID;
    }

    public IAdListener getSplashListener() {
        return splashListener;
    }

    public void showPopupAd(final Activity context, final IAdListener listener) {

        // Each call replaces mInterstitialAd. The load callback reads the field rather than a
        // local, so it checks and shows whichever interstitial is held when the callback fires.
        mInterstitialAd = new ATInterstitial(context, popupAdID);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                // 广告加载成功后立即展示
                Log.d("U8SDK", "sdk popup ad loaded");
                listener.onLoaded();
                // onLoaded is reported before the readiness check, so the listener gets onLoaded
                // even if show is then skipped.
                if (mInterstitialAd.isAdReady()) {
                    mInterstitialAd.show(context);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e("U8SDK", "sdk popup ad load failed.");
                listener.onFailed(56, "sdk popup ad load failed.");
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                listener.onClicked();
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                listener.onShow();
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                listener.onClosed();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.e("U8SDK", "sdk popup ad video failed.");
                listener.onFailed(57, "sdk popup ad video failed.");
            }
        });

        // 加载广告
        mInterstitialAd.load();
    }

    /**
     * Plain video ads reuse the rewarded-video placement. A rewarded ad is built with an empty
     * item name and a zero count, shown as soon as it loads, and its reward callback is dropped.
     */
    public void showVideoAd(final Activity context, final IAdListener listener) {
        // 使用激励视频代替
        loadRewardVideoAd(context, "", 0, new IRewardedAdListener() {
            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }

            @Override
            public void onLoaded(RewardedVideoAd ad) {
                listener.onLoaded();
                ad.show(context);
            }

            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onSkip() {
                listener.onSkip();
            }

            @Override
            public void onReward(String itemName, int count) {

            }
        });
    }

    /**
     * Follows the same flow as showVideoAd but forwards onReward, which carries back the itemName
     * and itemNum passed in here.
     */
    public void showRewardVideoAd(final Activity context, final String itemName, final int itemNum, final IRewardVideoAdListener listener) {
        loadRewardVideoAd(context, itemName, itemNum, new IRewardedAdListener() {
            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }

            @Override
            public void onLoaded(RewardedVideoAd ad) {
                listener.onLoaded();
                ad.show(context);
            }

            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onSkip() {
                listener.onSkip();
            }

            @Override
            public void onReward(String itemName, int count) {
                listener.onReward(itemName, count);
            }
        });
    }

    /**
     * Replaces any held rewarded ad and starts a load. The caller decides when to show it through
     * the RewardedVideoAd handle passed to onLoaded.
     */
    public void loadRewardVideoAd(final Activity context, final String itemName, final int itemNum, final IRewardedAdListener listener) {
        if(mRewardVideoAd != null) {
            mRewardVideoAd = null;
        }
        mRewardVideoAd = new ATRewardVideoAd(context, rewardVideoAdID);
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {

            // 视频加载成功
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("U8SDK", "sdk reward video on loaded.");
                listener.onLoaded(new RewardedVideoAd() {
                    @Override
                    public void show(Activity context) {
                        // The handle reads mRewardVideoAd at show time, so it shows whichever
                        // rewarded ad is current; if that ad is not ready, the call does nothing.
                        if(mRewardVideoAd.isAdReady()) {
                            mRewardVideoAd.show(context);
                        }
                    }
                });
            }

            // 视频加载失败
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.e("U8SDK", "sdk reward video load failed." + adError.getCode() + ";msg:" + adError.getDesc());
                listener.onFailed(56, "sdk reward ad failed");
            }

            // 视频开始播放
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                listener.onShow();
            }

            // Play end is not reported; completion reaches the listener through onReward and the
            // close callback.
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {}

            // 视频播放失败
            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
                Log.e("U8SDK", "sdk reward video play failed." + adError.getCode() + ";msg:" + adError.getDesc());
                listener.onFailed(57, "sdk reward ad failed");
            }

            // 视频关闭
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                listener.onClosed();
            }

            @Override
            public void onReward(ATAdInfo entity) {
                Log.d("U8SDK", "sdk on reward ad called.");
                // The reward reported is the item name and count given to loadRewardVideoAd, not
                // values taken from ATAdInfo.
                listener.onReward(itemName, itemNum);
            }

            // 视频被点击
            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                listener.onClicked();
            }
        });
        mRewardVideoAd.load();
    }

    public void loadNativeAd(Activity context, INativeAdListener listener) {
    }

    public boolean bindAdToView(Activity context, NativeAdData data, ViewGroup containerView, List<View> clickableViews, View dislikeView, IAdListener listener) {
        // Native ads are not handled here: loadNativeAd does nothing and binding always returns
        // false.
        return false;
    }
}
