/*
 * Runs the AppsFlyer plug-in as the U8 host does, by starting it through U8SDK.onAppCreate and
 * then calling AppsflyerAction's hooks. AppsFlyer's debug log is turned on and Robolectric's
 * ShadowLog captures it, so every check reads the library's own log lines: start-up messages, and
 * the "preparing data" line holding the JSON of each event sent to logEvent.
 */
package com.u8.sdk.action.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import support.Wait;

/**
 * The attribution plug-in as the U8 host runs it, seen through the real AppsFlyer library's debug
 * log: what reached AppsFlyerLib.logEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsflyerActionTest {
    /**
     * Log lines are only read under this tag.
     */
    private static final String TAG = "AppsFlyer_6.9.0";
    private final AppsflyerAction action = new AppsflyerAction();

    @Before
    public void setUp() {
        // Debug logging must be on, since every assertion reads the library's log.
        AppsFlyerLib.getInstance().setDebugLog(true);
        // AppsFlyer's own hosts: this machine's name instead
        AppsFlyerLib.getInstance().setHost("", "localhost");
    }

    /**
     * cnArea is the only value that changes between starts; it decides whether the cn_store
     * channel is set up.
     */
    private static void hostStart(String cnArea) {
        Map<String, String> params = new HashMap<>();
        params.put("APPSFLYER_DEV_KEY", "devkey-1234567");
        params.put("APPSFLYER_CN_AREA", cnArea);
        params.put("APPSFLYER_CN_CHANNEL", "cn_store");
        U8SDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication(), new SDKParams(params),
                new AppsflyerProxyApplication());
    }

    private static SDKParams params(String... pairs) {
        Map<String, String> params = new HashMap<>();
        // Arguments are key, value pairs: params("a", "1", "b", "2") gives {a=1, b=2}; an odd
        // count runs past the array's end and throws.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return new SDKParams(params);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            // A substring match is enough, so any log line containing the text counts.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The event as AppsFlyer prepared it for sending, waiting for it.
     */
    private static JSONObject event(final String name) throws Exception {
        // An array holds the match because the lambda cannot assign a local variable.
        final String[] data = new String[1];
        Wait.until(() -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
                int at = item.msg.indexOf("preparing data: ");
                // Only lines that hold prepared data for this event name count, and the last one
                // found wins.
                if (at >= 0 && item.msg.contains("\"eventName\":\"" + name + "\"")) {
                    data[0] = item.msg.substring(at + "preparing data: ".length());
                }
            }
            return data[0] != null;
        });
        // The event's parameters are nested as a JSON string under "eventValue"; "{}" is read when
        // there are none.
        return new JSONObject(new JSONObject(data[0]).optString("eventValue", "{}"));
    }

    @Test
    public void hostStartInitsAndStartsAppsFlyerWithTheChinaAreaSettingsOnlyWhenAsked() {
        hostStart("false");
        Wait.until(() -> logged("Starting AppsFlyer"));
        assertTrue(logged("Initializing AppsFlyer SDK"));
        // With the China area off, no store setting is logged.
        assertFalse(logged("Store API set"));

        ShadowLog.clear();
        hostStart("true");
        // With it on, the cn_store channel is logged as the store setting.
        assertTrue(logged("Store API set with value: cn_store"));
    }

    @Test
    public void accountActions() throws Exception {
        hostStart("false");
        action.register(params("method", "phone"));
        action.enterGame(params());

        // register sends af_complete_registration with the method as af_registration_method, and
        // enterGame sends af_login.
        assertEquals("phone", event("af_complete_registration").getString("af_registration_method"));
        event("af_login");
        // The plug-in reports every method name as supported.
        assertTrue(action.isSupportMethod("anything"));
    }

    @Test
    public void purchaseLogsTheRevenueAndBuyLogsNothing() throws Exception {
        hostStart("false");
        action.buy(params("buyType", "gem", "targetCount", "2"));
        action.purchase(params("productID", "gems_60", "price", "600", "productCount", "3", "currency", "CNY"));

        JSONObject purchase = event("af_purchase");
        assertEquals(600, purchase.getInt("af_revenue"));
        // The revenue is the price as given, and the quantity is 1 although productCount was 3.
        assertEquals(1, purchase.getInt("af_quantity"));
        assertEquals("gems_60", purchase.getString("af_content_id"));
        assertEquals("CNY", purchase.getString("af_currency"));
        Wait.settle();
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            sent += item.msg.contains("sendTrackingWithEvent") ? 1 : 0;
        }
        // After settling, only one event went out, so buy sent nothing.
        assertEquals(1, sent);
    }

    @Test
    public void progressActions() throws Exception {
        hostStart("false");
        action.levelUp(params("roleID", "r1", "roleLevel", "12"));
        action.task(params("taskID", "t9", "taskName", "tutorial"));
        action.customEvent("share", params("channel", "wechat"));

        // levelUp sends the role level as af_level, task sends the task id as af_tutorial_id, and
        // customEvent passes its params through under the given name.
        assertEquals(12, event("af_level_achieved").getInt("af_level"));
        assertEquals("t9", event("af_tutorial_completion").getString("af_tutorial_id"));
        assertEquals("wechat", event("share").getString("channel"));
    }
}
