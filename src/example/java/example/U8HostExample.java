/*
 * Plays the host's side under Robolectric. It builds one params map, starts the Topon and
 * AppsFlyer proxy applications through U8SDK.onAppCreate, shows three ads through ToponAd and
 * fires two AppsFlyer actions. After each ad is shown, the main looper is drained so that the
 * posted view work lands before the next step. The popup and the reward video are then closed by
 * clicking the close view of whatever sits on top of the content view. AppsFlyer gives no callback
 * here, so the test rebuilds what was sent from the library's debug log.
 */
package example;

import android.app.Activity;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.action.appsflyer.AppsflyerAction;
import com.u8.sdk.action.appsflyer.AppsflyerProxyApplication;
import com.u8.sdk.ad.IRewardVideoAdListener;
import com.u8.sdk.ad.topon.ToponAd;
import com.u8.sdk.ad.topon.ToponProxyApplication;
import com.u8.sdk.utils.U8AdUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The U8 host's part: the params, both plug-ins' application starts, ads through ToponAd and two
 * actions through AppsflyerAction, printing what came back.
 * Run: mvn -B -q -Pexample test -Dexample=example.U8HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class U8HostExample {

    /**
     * One listener type serves all three ads, labelled by the ad's name. The banner and popup also
     * report through these reward-video callbacks.
     */
    static class Printer implements IRewardVideoAdListener {
        private final String ad;

        Printer(String ad) {
            this.ad = ad;
        }

        @Override
        public void onFailed(int code, String msg) {
            System.out.println(ad + " -> onFailed " + code + " " + msg);
        }

        @Override
        public void onLoaded() {
            System.out.println(ad + " -> onLoaded");
        }

        @Override
        public void onShow() {
            System.out.println(ad + " -> onShow");
        }

        @Override
        public void onClicked() {
            System.out.println(ad + " -> onClicked");
        }

        @Override
        public void onClosed() {
            System.out.println(ad + " -> onClosed");
        }

        @Override
        public void onSkip() {
            System.out.println(ad + " -> onSkip");
        }

        @Override
        public void onReward(String itemName, int count) {
            System.out.println(ad + " -> onReward " + itemName + " x" + count);
        }
    }

    /**
     * The player closes the ad on top.
     */
    private static void closeTopAd(ViewGroup screen) {
        // Assumes the content view's last child is the ad just shown and contains a view tagged
        // ad_close. If no such view exists, findViewWithTag returns null and the click call
        // throws.
        screen.getChildAt(screen.getChildCount() - 1).findViewWithTag("ad_close").performClick();
    }

    @Test
    public void host() throws Exception {
        // The same values reach both proxy applications through one SDKParams.
        Map<String, String> values = new HashMap<>();
        values.put("TA_APP_ID", "a1");
        values.put("TA_APP_KEY", "key-1");
        values.put("TA_BANNER_ID", "a1_banner");
        values.put("TA_POPUP_ID", "a1_popup");
        values.put("TA_VIDEO_ID", "a1_video");
        values.put("TA_SPLASH_ID", "a1_splash");
        values.put("APPSFLYER_DEV_KEY", "devkey-1234567");
        values.put("APPSFLYER_CN_AREA", "false");
        // Debug logging must be on before startup, because the event check below reads the log.
        // setHost sends the library's requests to localhost.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setHost("", "localhost");
        // Both plug-in applications start here, before any Activity is built.
        U8SDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication(), new SDKParams(values),
                new ToponProxyApplication(), new AppsflyerProxyApplication());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup screen = game.findViewById(android.R.id.content);
        ToponAd ads = new ToponAd(game);
        // The banner is never closed. Draining the looper lets the posted views attach before the
        // popup is added on top.
        ads.showBannerAd(U8AdUtils.POS_TOP, new Printer("banner"));
        ShadowLooper.idleMainLooper();
        ads.showPopupAd(new Printer("popup"));
        ShadowLooper.idleMainLooper();
        closeTopAd(screen);
        ads.showRewardVideoAd("gem", 5, new Printer("reward video"));
        ShadowLooper.idleMainLooper();
        closeTopAd(screen);

        // Each action receives its values as an SDKParams built from a plain map.
        Map<String, String> purchase = new HashMap<>();
        purchase.put("productID", "gems_60");
        purchase.put("price", "600");
        purchase.put("currency", "CNY");
        Map<String, String> level = new HashMap<>();
        level.put("roleID", "r1");
        level.put("roleLevel", "12");
        AppsflyerAction action = new AppsflyerAction();
        action.purchase(new SDKParams(purchase));
        action.levelUp(new SDKParams(level));
        // what reached AppsFlyer, from its debug log: each event as it prepares it for sending
        List<String> sent = new ArrayList<>();
        // Every 100 ms the list is rebuilt from the whole log, so events are never counted twice.
        // The loop ends only once two matching lines exist.
        while (sent.size() < 2) {
            Thread.sleep(100);
            sent.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_6.9.0")) {
                // A line counts only if it contains the marker text and the word eventName. The
                // rest of the line after the marker is parsed as JSON. An event object with
                // eventName "x" and no eventValue is added as "x " (optString gives an empty
                // string).
                int data = item.msg.indexOf("preparing data: ");
                if (data >= 0 && item.msg.contains("eventName")) {
                    JSONObject event = new JSONObject(item.msg.substring(data + "preparing data: ".length()));
                    sent.add(event.getString("eventName") + " " + event.optString("eventValue"));
                }
            }
        }
        for (String event : sent) {
            System.out.println("AppsFlyer -> logEvent " + event);
        }
    }
}
