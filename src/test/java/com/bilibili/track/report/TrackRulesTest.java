/*
 * Tests the upload rules of ReportTrackInfo and ReportTrackHelper directly. setUp stops the timer
 * and resets the library's singletons, so each test starts on this test's context with a new local
 * server. insert puts rows straight into the database, and each test then starts an upload at
 * start-up or on the timer with a chosen TrackConfig. It polls until rows drop out of the unsent
 * query and counts what the server received. Robolectric shadows fake the network state.
 */
package com.bilibili.track.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.bilibili.track.api.TrackApi;
import com.bilibili.track.config.TrackConfig;
import com.bilibili.track.dispather.TrackActions;
import com.bilibili.track.storage.database.BaseBean;
import com.bilibili.track.storage.database.BiliDataBaseManager;
import com.bilibili.track.storage.database.DbDataHelper;
import com.bilibili.track.utils.TrackIdTimer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.SdkServer;
import support.Wait;

/**
 * The rules uploads rest on: send counts, wifi_only, log levels, a failed upload.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackRulesTest {
    private SdkServer server;
    private Application app;
    private ReportTrackInfo report;

    @Before
    public void setUp() throws Exception {
        // no timer upload that another test class started, only the ones each test asks for
        TrackIdTimer.getInstance().shutdownTimerTask();
        // the library keeps the first Context it is given: start each test on this one
        for (Object[] single : new Object[][]{{ReportTrackInfo.class, "reportTrackInfor"},
                {BiliDataBaseManager.class, "INSTANCE"}, {TrackActions.class, "instance"}}) {
            // Each listed static field is set to null by reflection, so the next getInstance
            // builds a new object on the current context.
            Field field = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new SdkServer();
        // Set once the server is up, since only then is its URL known; the retry test sets it
        // again for a second server.
        System.setProperty(TrackApi.COLLECTOR_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        report = ReportTrackInfo.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a row without the report API; the event id is also used as the game id, and only log
     * level 3 marks it as focus, the same pairing a focus report stores.
     */
    private void insert(String eventId, String logLevel) {
        BaseBean bean = new BaseBean();
        bean.setEventId(eventId);
        bean.setGame_id(eventId);
        bean.setLogLevel(logLevel);
        bean.setIs_focus("3".equals(logLevel));
        bean.setLogTime(System.currentTimeMillis());
        DbDataHelper.getInstance().insert(app, bean);
    }

    private void onWifi() {
        // The network-state permission is granted before the connectivity shadow is changed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network wifi capabilities; the send count and the wifi_only rule both
        // change once this runs.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }

    private static TrackConfig config(String logLevel, String wifiOnly) {
        // Every config shares the other values; tests vary only the log level and wifi_only,
        // passed as "true", "false" or null.
        return new TrackConfig("10", "2", logLevel, wifiOnly, "true", "1000");
    }

    /**
     * A row is unsent while query still returns it; an upload, or marking old rows, removes it
     * from that result.
     */
    private boolean unsent(String eventId) {
        for (BaseBean bean : BiliDataBaseManager.getInstance(app).query(10000)) {
            if (eventId.equals(bean.getEventId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendCountFollowsTheBacklogAndTheNetwork() {
        // 150 rows, more than the largest count asserted below.
        for (int i = 0; i < 150; i++) {
            insert("backlog_" + i, "1");
        }
        // Inserts land off the test thread, so the count is polled until all 150 are in.
        Wait.until(() -> DbDataHelper.getInstance().queryUnUploadCount(app) == 150);

        assertEquals(10, ReportTrackHelper.calculateSendCount(app, config("1", "false")));
        onWifi();
        // The same config sends twice as many rows on wifi: 10 becomes 20.
        assertEquals(20, ReportTrackHelper.calculateSendCount(app, config("1", "false")));
        assertEquals(10, ReportTrackHelper.calculateSendCount(app, new TrackConfig("0", "2", "1", "false", "true", "0")));
        // A null first value gives 0 rows instead of an error.
        assertEquals(0, ReportTrackHelper.calculateSendCount(app, new TrackConfig(null, "2", "1", "false", "true", "0")));
    }

    @Test
    public void wifiOnlyHoldsTheStartUploadUntilWifi() {
        insert("ev_wifi", "1");
        Wait.until(() -> unsent("ev_wifi"));

        // With wifi_only "true" and no wifi, the start-up upload leaves the row in place; settle
        // gives it time before the check.
        report.reportInitInfo(config("1", "true"));
        Wait.settle();
        assertTrue(unsent("ev_wifi"));
        onWifi();
        // The same call after onWifi is expected to send the row.
        report.reportInitInfo(config("1", "true"));

        Wait.until(() -> !unsent("ev_wifi"));
        assertEquals(1, server.received("ev_wifi"));

        // a config without wifi_only sends on any network
        insert("ev_no_wifi_setting", "1");
        Wait.until(() -> unsent("ev_no_wifi_setting"));
        report.reportInitInfo(config("1", null));
        Wait.until(() -> !unsent("ev_no_wifi_setting"));
    }

    @Test
    public void rowsPastTheKeepTimeAreMarkedUploadedWithoutBeingSent() {
        insert("ev_old", "1");
        Wait.until(() -> unsent("ev_old"));
        // A time just past now puts ev_old beyond it, so the row leaves the unsent query while the
        // server never sees it.
        DbDataHelper.getInstance().updateOverData(app, System.currentTimeMillis() + 1);
        Wait.until(() -> !unsent("ev_old"));
        assertEquals(0, server.received("ev_old"));
    }

    @Test
    public void logLevelsPickTheRowsToSend() throws Exception {
        BaseBean normal = new BaseBean();
        normal.setEventId("ev_normal");
        normal.setLogLevel("1");
        normal.setLogTime(System.currentTimeMillis());
        // Device info is stored as JSON text, and the checks below expect each of its entries in
        // the uploaded kvs as a string.
        normal.setDeviceInfo("{\"screen_width\":1080,\"brand\":\"brand-1\"}");
        DbDataHelper.getInstance().insert(app, normal);
        insert("ev_focus", "3");
        Wait.until(() -> unsent("ev_normal") && unsent("ev_focus"));

        // At log level "2" the timer upload sends ev_normal (level 1) and leaves ev_focus (level
        // 3) unsent.
        report.reportTimerInfo(config("2", "false"));
        Wait.until(() -> !unsent("ev_normal"));
        assertEquals(0, server.received("ev_focus"));
        // device info keeps every entry, a number as its text
        for (JSONObject log : server.logs) {
            JSONObject kvs = log.getJSONObject("kvs");
            if ("ev_normal".equals(kvs.optString("event_id"))) {
                assertEquals("1080", kvs.getString("screen_width"));
                assertEquals("brand-1", kvs.getString("brand"));
            }
        }

        report.reportTimerInfo(config("4", "false"));
        // Both uploads run before the wait, so the check below covers levels "4" and "3" together,
        // not either one alone.
        report.reportTimerInfo(config("3", "false"));
        Wait.until(() -> !unsent("ev_focus"));
        assertEquals(1, server.received("ev_focus"));

        insert("ev_any_1", "1");
        insert("ev_any_3", "3");
        Wait.until(() -> unsent("ev_any_1") && unsent("ev_any_3"));
        // Level "1" sends an ordinary row and a focus row alike.
        report.reportTimerInfo(config("1", "false"));
        Wait.until(() -> !unsent("ev_any_1") && !unsent("ev_any_3"));
    }

    @Test
    public void aFailedUploadLeavesRowsUnsentForALaterOne() throws Exception {
        insert("ev_retry", "1");
        Wait.until(() -> unsent("ev_retry"));
        // With the server down, the next upload fails.
        server.stop();

        report.reportTimerInfo(config("1", "false"));
        Wait.settle();
        // After the failed upload, query still returns the row.
        assertTrue(unsent("ev_retry"));

        // A new server has a new URL, so the setting is updated before the retry, and the retried
        // row then arrives exactly once.
        server = new SdkServer();
        System.setProperty(TrackApi.COLLECTOR_SETTING, server.url());
        report.reportTimerInfo(config("1", "false"));
        Wait.until(() -> !unsent("ev_retry"));
        assertEquals(1, server.received("ev_retry"));
    }
}
