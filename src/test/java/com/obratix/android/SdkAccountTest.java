/*
 * Drives the SDK's start-up and account calls from a Robolectric activity against the local
 * SdkServer, with sdk, server and calls inherited from SdkTestCase. Each SDK call is followed by
 * calls.next(), which gives the name of the callback (plus a code on errors) and leaves that
 * callback's Bundle in calls.bundle for the asserts that follow. Several cases change state that
 * outlives a call, such as the server, GameConfig, SdkEnvironment.serverUrl or the shadowed
 * network, so the order of steps inside a test matters.
 */
package com.obratix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.buvid.BuvidInfo;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.model.GameConfig;
import com.obratix.android.utils.SdkEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SdkServer;
import support.Sdk;
import support.SdkTestCase;
import support.Wait;

/**
 * The SDK's start and account jobs, through ObraTix against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest extends SdkTestCase {
    @Test
    public void initializeSetsTheSdkUpFromTheInitConfig() {
        // The instance the base class started must be the singleton ObraTix hands out, and
        // GameConfig must hold the init config's values.
        assertSame(sdk, ObraTix.getInstance());
        assertEquals("merchant-1", GameConfig.merchantId);
        assertEquals("game-1", GameConfig.appId);
        assertEquals("channel-1", GameConfig.channel);
        assertEquals("3", GameConfig.platform);
        assertEquals(60, GameConfig.dcConfig.optInt("interval"));
        // sdkDeviceId starts with the buvid device id and a separator.
        assertTrue(GameConfig.sdkDeviceId.startsWith(BuvidInfo.getInstance(Sdk.activity).deviceId + "|"));
        // The -1 limit keeps trailing empty fields, so a value such as "id|||" still splits into 4
        // parts and the count checks the separators, not the content.
        assertEquals(4, GameConfig.sdkDeviceId.split("\\|", -1).length);
        assertTrue(BaseSDKConnectManager.getInstance().getTrackConfig(Sdk.activity));
    }

    @Test
    public void registerKeepsANewAccountAsTheLoggedInUser() throws Exception {
        sdk.register(calls);
        assertEquals("onSuccess", calls.next());
        // register reports the new account as a JSON string in "result", from which the uid is
        // read.
        String uid = new JSONObject(calls.bundle.getString("result")).getString("uid");

        // Logging in right after register signs in that account, not a tourist, so the uids match.
        sdk.login(calls);
        assertEquals("onSuccess", calls.next());
        assertEquals(uid, calls.bundle.getString("uid"));
        assertTrue(SdkLoader.utils.checkIsLogined(Sdk.activity));
        String token = calls.bundle.getString("access_token");
        // getUserInfo must hand back the same access token, so it reuses the session login made
        // instead of issuing a new one.
        sdk.getUserInfo(calls);
        assertEquals("onSuccess", calls.next());
        assertEquals(token, calls.bundle.getString("access_token"));
    }

    @Test
    public void loginWithoutAnAccountMakesATouristOfThisDevice() {
        // No register comes first, so there is no account on this device yet.
        sdk.login(calls);

        assertEquals("onSuccess", calls.next());
        for (String key : new String[]{"uid", "username", "nickname", "access_token", "expire_times", "refresh_token"}) {
            // getString gives null for a missing key, so a missing field fails here too, through
            // the exception from isEmpty.
            assertFalse(key, calls.bundle.getString(key).isEmpty());
        }
        assertEquals(calls.bundle.getString("nickname"), calls.bundle.getString("username"));
        // Tourist login is tracked apart from a real account login: one flag is set and the other
        // is not.
        assertTrue(SdkLoader.utils.checkIsTouristLogined(Sdk.activity));
        assertFalse(SdkLoader.utils.checkIsLogined(Sdk.activity));
    }

    @Test
    public void aPlayerWhoMustStopIsSentToTheExitListener() throws Exception {
        // SdkServer(60, 0) keeps the 60-second report interval asserted above and sets a play
        // limit of 0 seconds, so any login is already over the limit.
        server.stop();
        server = new SdkServer(60, 0);
        // Sdk.start initializes the SDK again against the new server, replacing the base class's
        // sdk.
        sdk = Sdk.start(server);
        sdk.register(calls);
        assertEquals("onSuccess", calls.next());

        sdk.login(calls);
        // A player over the limit gets no login result; the exit listener is told instead, and
        // calls stays empty.
        assertEquals("onExit", Sdk.exits.next());
        assertTrue(calls.none());
    }

    @Test
    public void userInfoRealNameAndLogout() {
        sdk.register(calls);
        assertEquals("onSuccess", calls.next());

        sdk.getUserInfo(calls);
        assertEquals("onSuccess", calls.next());
        // The server names registered accounts with a "player" prefix.
        assertTrue(calls.bundle.getString("username").startsWith("player"));
        sdk.isRealNameAuth(calls);
        assertEquals("onSuccess", calls.next());
        // A freshly registered account has not passed real-name verification.
        assertFalse(calls.bundle.getBoolean("isRealNameAuth"));
        sdk.isLogin(calls);
        assertEquals("onSuccess", calls.next());
        assertTrue(calls.bundle.getBoolean("logined"));

        sdk.logout(calls);
        assertEquals("onSuccess", calls.next());
        // logout reports the server's tip text in "tips" and clears the logged-in flag.
        assertEquals("注销成功", calls.bundle.getString("tips"));
        assertFalse(SdkLoader.utils.checkIsLogined(Sdk.activity));
        sdk.isLogin(calls);
        assertEquals("onSuccess", calls.next());
        assertFalse(calls.bundle.getBoolean("logined"));
    }

    @Test
    public void zoneAndRoleAreReportedForTheLoggedInUserOnly() throws Exception {
        // Before any login, notifyZone and createRole are dropped: no zone is stored and nothing
        // reaches the server, so zoneReports later starts with zone-2.
        sdk.notifyZone("server-0", "Zone 0", "nobody", "zone-0");
        sdk.createRole("nobody", "Zone 0");
        sdk.login(calls);
        assertEquals("onSuccess", calls.next());
        assertEquals(null, GameConfig.notifyZone);

        sdk.notifyZone("server-2", "Zone 2", "hero", "zone-2");
        // The report is sent off the calling thread, hence the wait on the server's list.
        Wait.until(() -> server.zoneReports.size() == 1);
        assertEquals("zone-2", GameConfig.notifyZone);
        sdk.createRole("mage", "Zone 2");
        Wait.until(() -> server.zoneReports.size() == 2);

        JSONObject zone = server.zoneReports.get(0);
        // The zone report carries the uid of the player logged in above.
        assertEquals(calls.bundle.getString("uid"), zone.getString("uid"));
        assertEquals("server-2", zone.getString("server_id"));
        assertEquals("zone-2", zone.getString("notify_zone"));
        // createRole sends a second report that names the role.
        assertEquals("mage", server.zoneReports.get(1).getString("role"));

        AccountCallBackListener account = new AccountCallBackListener() {
        };
        sdk.setAccountListener(account);
        // setAccountListener keeps the listener object as given in mAccountCallBack.
        assertSame(account, sdk.mAccountCallBack);
    }

    @Test
    public void deviceAndBuildValues() {
        assertEquals("1", ObraTix.getChannelId(Sdk.activity));
        assertEquals("1", ObraTix.getSdkType());
        assertEquals("3.4.0", sdk.sdkVersion());
        assertEquals(GameConfig.sdkDeviceId, ObraTix.getSdkDeviceId(Sdk.activity));
        // With only separators left, getSdkDeviceId falls back to the bare buvid device id.
        GameConfig.sdkDeviceId = "|||";
        assertEquals(BuvidInfo.getInstance(Sdk.activity).deviceId, ObraTix.getSdkDeviceId(Sdk.activity));
    }

    @Test
    public void registerOfflineShowsTheNetworkDialog() {
        ConnectivityManager manager = (ConnectivityManager) Sdk.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the SDK treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        sdk.register(calls);
        // Offline, register raises a network dialog instead of calling the server; pressing its
        // positive button reports onError 2002.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onError 2002", calls.next());

        // Clearing the shadow makes the next wait see the new dialog, not the one already handled.
        ShadowAlertDialog.reset();
        sdk.register(calls);
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Cancelling the dialog gives the same 2002 error as confirming it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals("onError 2002", calls.next());
    }

    @Test
    public void noAnswerAnUnreadableAnswerAndAFailureAnswer() {
        sdk.getUserInfo(calls);
        // getUserInfo with nobody logged in fails with 1001 and never reaches the network.
        assertEquals("onFailed 1001", calls.next());

        // A path on the server that gives no usable SDK answer makes login report onError 2001.
        SdkEnvironment.serverUrl = server.url() + "/nothing-here";
        sdk.login(calls);
        assertEquals("onError 2001", calls.next());

        server.stop();
        sdk.login(calls);
        // A server that no longer answers at all gives the same 2001.
        assertEquals("onError 2001", calls.next());
    }
}
