/*
 * Runs the TopOn ad plug-in as the U8 host does: hostStart passes placement ids through
 * U8SDK.onAppCreate, and ToponAd shows banner, popup and video ads on a plain activity. Ad
 * callbacks are recorded in AdCalls and checked in order by expect, which first runs the main
 * looper; ad views are found in the activity by their tags.
 */
package com.u8.sdk.ad.topon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.utils.ResourceHelper;
import com.u8.sdk.utils.U8AdUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import support.AdCalls;

/**
 * The ad plug-in as the U8 host runs it, against the ad network stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ToponAdTest {
    private Activity activity;
    private ToponAd ads;
    private final AdCalls calls = new AdCalls();

    /**
     * The host's application start with these placement ids (app "a1").
     */
    private static void hostStart(String banner, String popup, String video, String splash) {
        // An empty id or one that does not match the configured placements makes that ad type
        // fail.
        Map<String, String> params = new HashMap<>();
        params.put("TA_APP_ID", "a1");
        params.put("TA_APP_KEY", "key");
        params.put("TA_BANNER_ID", banner);
        params.put("TA_POPUP_ID", popup);
        params.put("TA_VIDEO_ID", video);
        params.put("TA_SPLASH_ID", splash);
        U8SDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication(), new SDKParams(params),
                new ToponProxyApplication());
    }

    @Before
    public void setUp() {
        // Each test starts from the standard a1 placements and a fresh activity.
        hostStart("a1_banner", "a1_popup", "a1_video", "a1_splash");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = new ToponAd(activity);
    }

    private void expect(String... expected) {
        // Ad callbacks are posted to the main looper, so it is run to idle before comparing.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(expected), calls.calls);
        // Clearing the list means each expect sees only the calls made since the last one.
        calls.calls.clear();
    }

    private View content(String tag) {
        // Ad creatives and close buttons carry the tags "ad_creative" and "ad_close".
        return activity.findViewById(android.R.id.content).findViewWithTag(tag);
    }

    @Test
    public void hostStartInitializesTheNetworkWithTheParamsPlacements() {
        ads.showPopupAd(calls);
        expect("onLoaded", "onShow");

        hostStart("a1_banner", "", "a1_video", "a1_splash");
        ads.showPopupAd(calls);
        // Starting again with an empty popup id makes the popup fail with 56.
        expect("onFailed 56");
    }

    @Test
    public void bannersAttachTheirAdAndASecondReplacesTheFirst() {
        ads.showBannerAd(U8AdUtils.POS_TOP, calls);
        expect("onLoaded", "onShow");
        View first = content("ad_creative");
        first.performClick();
        expect("onClicked");

        FrameLayout container = new FrameLayout(activity);
        // A banner in the game's own container takes the place of the top banner.
        ads.showBannerAd(container, calls);
        expect("onLoaded", "onShow");
        // The first banner's creative is detached from its parent.
        assertEquals(null, first.getParent());
        // The container holds a single ATBannerView with exactly one child.
        assertEquals(1, ((ATBannerView) container.getChildAt(0)).getChildCount());

        hostStart("b2_banner", "a1_popup", "a1_video", "a1_splash");
        ads.showBannerAd(new FrameLayout(activity), calls);
        // A banner placement other than a1_banner fails with 56.
        expect("onFailed 56");
    }

    @Test
    public void popupShowsAndIsClickedAndClosedOrFailsToPlay() {
        ads.showPopupAd(calls);
        expect("onLoaded", "onShow");
        content("ad_creative").performClick();
        content("ad_close").performClick();
        // Clicking the creative and then closing reports onClicked and onClosed, in that order.
        expect("onClicked", "onClosed");

        activity.finish();
        ads.showPopupAd(calls);
        // On a finished activity the popup still loads, but fails to play with 57.
        expect("onLoaded", "onFailed 57");
    }

    @Test
    public void videosPlayAndOnlyTheRewardVideoRewards() {
        ads.showVideoAd(calls);
        expect("onLoaded", "onShow");
        content("ad_close").performClick();
        expect("onClosed");

        ads.showRewardVideoAd("gem", 5, calls);
        expect("onLoaded", "onShow");
        content("ad_close").performClick();
        // Only the reward video reports a reward, with the item and count given, before onClosed.
        expect("onReward gem 5", "onClosed");

        ads.loadRewardVideoAd("coin", 2, calls);
        expect("onLoaded");
        // loadRewardVideoAd only loads; the loaded ad is kept in calls.ad and shown later on
        // demand.
        calls.ad.show(activity);
        expect("onShow");
    }

    @Test
    public void splashAndNativeAdsAreNotSupported() {
        assertFalse(ads.isSupportMethod("showSplashAd"));
        assertFalse(ads.isSupportMethod("loadNativeAd"));
        // Splash and native ads are reported as unsupported, and banners as supported.
        assertTrue(ads.isSupportMethod("showBannerAd"));
    }

    @Test
    public void splashScreenShowsTheAdAndFinishesOnDismissOrNoFill() {
        // The splash request is made before the splash screen exists, and the screen shows the ad
        // once created.
        ToponAdSDK.getInstance().showSplashAd(calls);
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        View container = splash.findViewById(ResourceHelper.getIdentifier(splash, "R.id.u8_ss_splash_container"));
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels, container.getLayoutParams().width);
        // The container fills the width and 85% of the height, truncated: a 1000-pixel height
        // gives 850.
        assertEquals((int) (splash.getResources().getDisplayMetrics().heightPixels * 0.85),
                container.getLayoutParams().height);
        expect("onLoaded", "onShow");
        container.findViewWithTag("ad_close").performClick();
        expect("onClosed");
        // Closing the splash ad reports onClosed and finishes the screen.
        assertTrue(splash.isFinishing());

        hostStart("a1_banner", "a1_popup", "a1_video", "other_splash");
        splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // An unmatched splash placement fails with 57 and the screen still finishes.
        expect("onFailed 57");
        assertTrue(splash.isFinishing());
    }
}
