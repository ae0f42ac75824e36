/*
 * Drives the tracking singleton against a local SdkServer. Each test first points the collector
 * setting at the server's URL, starts tracking with fixed ids and turns recording on with logState
 * 1, then reports events. It then polls two places until the expected state shows up: the rows in
 * the database, through rows and row, and the logs the server received, through uploaded.
 */
package com.bilibili.baseconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bilibili.track.api.TrackApi;
import com.bilibili.track.storage.database.BaseBean;
import com.bilibili.track.storage.database.BiliDataBaseManager;
import com.bilibili.track.utils.TrackIdTimer;
import com.phone.oaid.OaidService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;
import support.Wait;

/**
 * The tracking jobs, through BaseSDKConnectManager and its reflection on Track.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackJobsTest {
    private SdkServer server;
    private Application app;
    private BaseSDKConnectManager track;

    /**
     * trackData is JSON text inside a JSON string, hence the doubled escaping; androidPersent
     * stays 100 and only logState varies.
     */
    static String trackConfig(String logState) {
        return "{\"baseCmptConfig\":{\"trackData\":\"{\\\"logState\\\":\\\"" + logState
                + "\\\",\\\"androidPersent\\\":100}\"}}";
    }

    @Before
    public void setUp() throws Exception {
        server = new SdkServer();
        // Set before initTrack so every upload goes to this test's server; each test starts a new
        // server with its own URL.
        System.setProperty(TrackApi.COLLECTOR_SETTING, server.url());
        app = RuntimeEnvironment.getApplication();
        track = BaseSDKConnectManager.getInstance();
        // These ids come back in the assertions below, for example game-1 as app_id in an uploaded
        // log.
        track.initTrack(false, app, "buvid-1", "game-1", "udid-1", "server-1", "channel-1", "merchant-1", "1");
        // logState 1 turns recording on; with 0, a report writes no row, as
        // theConfigSwitchTurnsRecordingOffAndOn shows.
        track.setTrackConfig(app, trackConfig("1"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Joins both queries, each capped at 10000 rows, so an event can be found in either result; a
     * row in both is listed twice, and row returns the first match.
     */
    private List<BaseBean> rows() {
        List<BaseBean> rows = new ArrayList<>(BiliDataBaseManager.getInstance(app).query(10000));
        rows.addAll(BiliDataBaseManager.getInstance(app).queryOldest(10000));
        return rows;
    }

    private BaseBean row(String eventId) {
        for (BaseBean bean : rows()) {
            if (eventId.equals(bean.getEventId())) {
                return bean;
            }
        }
        return null;
    }

    private JSONObject uploaded(String eventId) {
        // Locked so the scan does not race the server's own writes to the list.
        synchronized (server.logs) {
            for (JSONObject log : server.logs) {
                if (eventId.equals(log.optJSONObject("kvs").optString("event_id"))) {
                    return log.optJSONObject("kvs");
                }
            }
        }
        return null;
    }

    @Test
    public void eachReportRecordsARowOfItsType() {
        // false asks for an ordinary row, stored at log level 1; true, used in later tests, makes
        // a focus row.
        track.reportCustomEvent(false, "", "ev_custom", "page", "1", null);
        track.reportClickEvent(false, "", "ev_click", "page", "btn", null);
        track.reportPageViewEvent(false, "", "ev_pv", "page", "bus", null);
        track.reportExposureEvent(false, "", "ev_exposure", "session", "extra", null, 5L, 6L);
        track.reportSystemEvent(false, "", "ev_system", "page", "1", null);
        track.reportFlutterEvent(false, "ev_flutter", "page", "pre", "{}", null);
        track.reportClickH5Event(false, "ev_click_h5", "page", "ref", "btn", null);
        track.reportPageViewH5Event(false, "ev_pv_h5", "page", "pre", "ctx", "spm", "extra", null);
        track.reportExposureH5Event(false, "ev_exposure_h5", "page", "ref", "extra", "res", "spm", null, 5L, 6L);

        // The logType each report above records, in call order; every event id is ev_ followed by
        // its type.
        String[] types = {"custom", "click", "pv", "exposure", "system", "flutter", "click_h5", "pv_h5", "exposure_h5"};
        for (final String type : types) {
            // Rows are written off the test thread, so each one is polled for before its fields
            // are checked.
            Wait.until(() -> row("ev_" + type) != null);
            assertEquals(type, row("ev_" + type).getLogType());
            assertEquals("1", row("ev_" + type).getLogLevel());
        }
    }

    /**
     * Focus rows are sent as soon as they are reported, ordinary rows wait for a timer upload, and
     * both end up marked uploaded.
     */
    @Test
    public void focusRowsGoAtOnceAndTheRestWithTheTimerThenAreMarkedUploaded() {
        // no timer upload until the focus rows are marked: only their own uploads may mark them
        TrackIdTimer.getInstance().shutdownTimerTask();
        Wait.settle();
        track.reportClickEvent(true, "", "ev_focus", "page", "btn", null);
        track.reportClickEvent(true, "", "ev_focus_2", "page", "btn", null);
        track.reportCustomEvent(false, "", "ev_first", "page", "1", null);
        Wait.until(() -> uploaded("ev_focus_2") != null);
        // A focus report is stored at log level 3, against 1 for an ordinary one.
        assertEquals("3", row("ev_focus").getLogLevel());
        Wait.until(() -> row("ev_focus").isUploaded() && row("ev_focus_2").isUploaded());
        // The server has received ev_focus once, even though ev_focus_2 was also sent on its own.
        assertEquals(1, server.received("ev_focus"));

        // ev_first is expected to leave only after this call, the first point where a timer upload
        // is started again after the shutdown above.
        track.initTrack(false, app, "buvid-1", "game-1", "udid-1", "server-1", "channel-1", "merchant-1", "1");
        Wait.until(() -> uploaded("ev_first") != null && row("ev_first").isUploaded());
        track.reportCustomEvent(false, "", "ev_next", "page", "1", null);
        Wait.until(() -> uploaded("ev_next") != null && row("ev_next").isUploaded());
        // The game code given to initTrack comes back as app_id in the uploaded kvs.
        assertEquals("game-1", uploaded("ev_next").optString("app_id"));
    }

    @Test
    public void theConfigSwitchTurnsRecordingOffAndOn() {
        // logState 0 switches recording off, and getTrackConfig then reports false.
        track.setTrackConfig(app, trackConfig("0"));
        assertFalse(track.getTrackConfig(app));
        track.reportCustomEvent(false, "", "ev_while_off", "page", "1", null);

        track.setTrackConfig(app, trackConfig("1"));
        assertTrue(track.getTrackConfig(app));
        track.reportCustomEvent(false, "", "ev_while_on", "page", "1", null);

        Wait.until(() -> row("ev_while_on") != null);
        // ev_while_off was never stored, not just delayed: ev_while_on, which was reported after
        // it, is already there.
        assertEquals(null, row("ev_while_off"));
    }

    @Test
    public void rowsAfterLoginCarryTheUserId() {
        // The id given at login is expected both in the uploaded kvs as user_id and in the stored
        // row.
        track.trackLogin("uid-42");
        // true makes this a focus row, so it reaches the server without waiting for the timer.
        track.reportCustomEvent(true, "", "ev_after_login", "page", "1", null);

        Wait.until(() -> uploaded("ev_after_login") != null);
        assertEquals("uid-42", uploaded("ev_after_login").optString("user_id"));
        assertEquals("uid-42", row("ev_after_login").getUser_id());
    }

    @Test
    public void oaidReachesTheCallback() {
        final String[] oaid = new String[1];
        // The assertion below does not wait, so the callback must already have run by the time
        // getOaid returns here.
        track.getOaid(app, value -> oaid[0] = value);

        // Compares with OaidService directly, so the test holds for whatever value the environment
        // yields, null included.
        assertEquals(OaidService.getOaid(app), oaid[0]);
    }
}
