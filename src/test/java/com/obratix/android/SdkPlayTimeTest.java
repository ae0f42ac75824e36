/*
 * Tests play-time reporting and the floating window without SdkTestCase, so each test builds its
 * own server with a report interval of 1 second and a chosen play limit, and tearDown stops it.
 * The appOnline, appOffline, start, stop and appDestroy calls steer the timer that sends
 * online-time reports, which are read from server.dcReports.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;
import support.Calls;
import support.Sdk;
import support.Wait;

/**
 * Play-time collection and the floating window, through ObraTix.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkPlayTimeTest {
    private SdkServer server;
    private ObraTix sdk;
    private final Calls calls = new Calls();

    /**
     * A server that wants a report every second and stops a player after limit seconds.
     */
    private String startAndLogin(int limit) throws Exception {
        // The first argument is the report interval in seconds and limit is the play time allowed
        // before the server stops the player.
        server = new SdkServer(1, limit);
        sdk = Sdk.start(server);
        sdk.login(calls);
        assertEquals("onSuccess", calls.next());
        // The uid is returned so tests can match it against reports and the floating window.
        return calls.bundle.getString("uid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onlineTimeIsReportedWhileTheGameIsOnline() throws Exception {
        String uid = startAndLogin(3600);
        ObraTix.appOnline(Sdk.activity);
        Wait.until(() -> server.dcReports.size() >= 2);
        assertEquals(uid, server.dcReports.get(0).getString("uid"));
        // With a 1-second interval the first report counts one second online for the logged-in
        // uid.
        assertEquals("1", server.dcReports.get(0).getString("online_seconds"));
        ObraTix.appOffline(Sdk.activity);
        Wait.settle();
        // After appOffline the count is taken once things have settled, as the baseline for the
        // rest of the test.
        int offline = server.dcReports.size();

        Sdk.reset();
        ObraTix.appOnline(Sdk.activity);
        Wait.settle();
        // appOnline before initialize sends nothing: the count stays at the offline baseline.
        assertEquals("before initialize", offline, server.dcReports.size());

        sdk = Sdk.start(server);
        // After a fresh start, start(activity) resumes reporting, which the count passing the
        // baseline shows.
        sdk.start(Sdk.activity);
        Wait.until(() -> server.dcReports.size() > offline);
        sdk.stop(Sdk.activity);
        ObraTix.appDestroy(Sdk.activity);
        ObraTix.appOnline(Sdk.activity);
        Wait.settle();
        int ended = server.dcReports.size();
        Wait.settle();
        // After stop and appDestroy, appOnline does not restart reporting; two settles with equal
        // counts show nothing more is sent.
        assertEquals(ended, server.dcReports.size());
    }

    @Test
    public void aPlayerPastTheLimitIsSentToTheExitListener() throws Exception {
        startAndLogin(2);
        ObraTix.appOnline(Sdk.activity);

        assertEquals("onExit", Sdk.exits.next());
        // With a 2-second limit and 1-second reports, the exit listener is called after exactly
        // the second report.
        assertEquals(2, server.dcReports.size());
    }

    @Test
    public void theFloatingWindowShowsTheUserOverTheActivity() throws Exception {
        String uid = startAndLogin(3600);
        ObraTix.initFloat(Sdk.activity);
        ViewGroup content = Sdk.activity.findViewById(android.R.id.content);
        // The window is added after the content view's existing children, so its index equals the
        // count before showing.
        int before = content.getChildCount();

        ObraTix.floatShow(Sdk.activity);
        View ball = content.getChildAt(before);
        // The floating ball is a TextView that shows the logged-in uid.
        assertEquals(uid, ((TextView) ball).getText().toString());
        ObraTix.floatHide(Sdk.activity);
        assertEquals(View.GONE, ball.getVisibility());
        ObraTix.floatShow(Sdk.activity);
        assertEquals(View.VISIBLE, ball.getVisibility());
        ObraTix.floatVersion(Sdk.activity);

        ObraTix.floatLogout(Sdk.activity);
        ObraTix.floatShow(Sdk.activity);
        // Once floatLogout has run, floatShow leaves the ball hidden.
        assertEquals(View.GONE, ball.getVisibility());
        ObraTix.floatDestroy(Sdk.activity);
        // floatDestroy removes the ball from the content view and detaches it.
        assertEquals(before, content.getChildCount());
        assertTrue(ball.getParent() == null);
    }
}
