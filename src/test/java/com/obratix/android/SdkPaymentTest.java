/*
 * Checks payment, order status, event reports and free URLs against the local SdkServer, with sdk,
 * server and calls inherited from SdkTestCase. Most cases first log in and report a zone through
 * loginAndZone, because pay depends on both. Results come from calls, and what the SDK sent comes
 * from the server's reports and zoneReports lists, which are filled on another thread; the tests
 * wait on them before asserting.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import support.Sdk;
import support.SdkTestCase;
import support.Wait;

/**
 * Payment, order state, reports and the free URL, through ObraTix against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPaymentTest extends SdkTestCase {
    /**
     * Waiting for the zone report makes sure the zone has reached the server before any payment
     * starts.
     */
    private void loginAndZone() {
        sdk.login(calls);
        assertEquals("onSuccess", calls.next());
        sdk.notifyZone("server-1", "Zone 1", "hero", "zone-1");
        Wait.until(() -> server.zoneReports.size() == 1);
    }

    private JSONObject report(String message) {
        // Reports are added on the server's thread, so the scan holds the list's lock; the first
        // report whose "message" matches is returned, or null if there is none yet.
        synchronized (server.reports) {
            for (JSONObject report : server.reports) {
                if (message.equals(report.optString("message"))) {
                    return report;
                }
            }
        }
        return null;
    }

    private void pay(long orderId) {
        // The order id also builds the trade number, so pay(1) sends "trade-1"; 600 is the amount
        // that comes back as total_fee.
        sdk.pay(orderId, "player", "hero", "Zone 1", 600, 60, "trade-" + orderId, "60 gems", "", "", "", "x4", calls);
    }

    @Test
    public void payMakesAnOrderAndReportsItsStart() {
        loginAndZone();
        pay(1);

        assertEquals("onSuccess", calls.next());
        // calls.key holds the game's trade number, and bsTradeNo the order number the server
        // assigned, which begins with "BS".
        assertEquals("trade-1", calls.key);
        assertTrue(calls.bsTradeNo.startsWith("BS"));
        // The startPay report is sent separately from the callback, so it is waited for before its
        // fields are read.
        Wait.until(() -> report("startPay") != null);
        JSONObject start = report("startPay");
        assertEquals("trade-1", start.optString("out_trade_no"));
        assertEquals("600", start.optString("total_fee"));
        assertEquals("server-1", start.optString("server_id"));
        assertEquals("merchant-1", start.optString("merchant_id"));
        assertEquals("channel-1", start.optString("channel"));
    }

    @Test
    public void payV2IsKeyedByTheProductId() {
        loginAndZone();
        sdk.payV2(2, "player", "hero", "Zone 1", "gems_60", calls);

        assertEquals("onSuccess", calls.next());
        // For payV2 the key is the product id, and the start report carries it with a total_fee of
        // "0".
        assertEquals("gems_60", calls.key);
        Wait.until(() -> report("startPay") != null);
        assertEquals("gems_60", report("startPay").optString("product_id"));
        assertEquals("0", report("startPay").optString("total_fee"));
    }

    @Test
    public void orderStateIsAsTheServerKeepsIt() throws Exception {
        loginAndZone();
        pay(3);
        assertEquals("onSuccess", calls.next());

        sdk.getOrderResume("3", "", calls);
        assertEquals("onSuccess", calls.next());
        // An order the server has not marked paid reads "0", and "1" once markPaid is called.
        assertEquals("0", calls.bundle.getString("result"));
        server.markPaid("3");
        sdk.getOrderResume("3", "", calls);
        assertEquals("onSuccess", calls.next());
        assertEquals("1", calls.bundle.getString("result"));
        sdk.getOrderResume("404", "", calls);
        // An order number the server never created fails with 3001.
        assertEquals("onFailed 3001", calls.next());
    }

    @Test
    public void reportLogSendsTheEvent() {
        Map<String, Object> params = new HashMap<>();
        params.put("level", 7);
        sdk.reportLog("level_up", params);

        Wait.until(() -> server.reports.size() == 1);
        assertEquals("level_up", server.reports.get(0).optString("event_id"));
        // The integer param is sent as text, so optString reads "7".
        assertEquals("7", server.reports.get(0).optString("level"));
    }

    @Test
    public void freeUrlWorksBeforeInitializeAndInitsOnce() throws Exception {
        // After the reset the SDK is not initialized, so getFreeUrl has to set it up itself from
        // the plain activity.
        Sdk.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ObraTix.getFreeUrl(activity, "News", "http://game.test/news", "1", calls);
        assertEquals("onSuccess", calls.next());
        String first = calls.bundle.getString("target_url");
        ObraTix.getFreeUrl(activity, "Shop", "http://game.test/shop?item=2", "1", calls);
        assertEquals("onSuccess", calls.next());

        // Both URLs carry the same free_token, so the second call reused the first set-up instead
        // of starting the SDK again; the token is appended as the URL's first query parameter.
        assertEquals(1, calls.bundle.getInt("result"));
        assertTrue(first.startsWith("http://game.test/news?free_token="));
        assertEquals(Uri.parse(first).getQueryParameter("free_token"),
                Uri.parse(calls.bundle.getString("target_url")).getQueryParameter("free_token"));
    }

    @Test
    public void payRefusedWithoutZoneByTheServerAndOffline() {
        sdk.login(calls);
        assertEquals("onSuccess", calls.next());
        pay(4);
        // Paying before any zone is reported fails with 8001 and sends a "not_notify_zone" report
        // with that code.
        assertEquals("onError 8001", calls.next());
        Wait.until(() -> report("not_notify_zone") != null);
        assertEquals("8001", report("not_notify_zone").optString("code"));
        sdk.getOrderResume("4", "", calls);
        // The refused payment created no order on the server.
        assertEquals("onFailed 3001", calls.next());

        sdk.notifyZone("server-1", "Zone 1", "hero", "zone-1");
        Wait.until(() -> server.zoneReports.size() == 1);
        sdk.logout(calls);
        assertEquals("onSuccess", calls.next());
        pay(5);
        // After logout, pay fails with 1001 even though a zone was reported.
        assertEquals("onFailed 1001", calls.next());

        ConnectivityManager manager = (ConnectivityManager) Sdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, pay raises the network dialog; confirming it reports onError 2002 and still
        // keys the result by the trade number.
        shadowOf(manager).setActiveNetworkInfo(null);
        pay(6);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onError 2002", calls.next());
        assertEquals("trade-6", calls.key);
    }
}
