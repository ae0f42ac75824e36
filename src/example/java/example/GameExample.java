/*
 * Runs a whole game session against the SDK under Robolectric, printing every callback. It first
 * points the SDK's server and the tracking collector at a local SdkServer, then builds an Activity
 * and makes each SDK call in turn. Each call gets its own Printer, and the test blocks on that
 * Printer before making the next call, so the calls never overlap. Every wait goes through
 * waitFor, which keeps draining the main looper so that work the SDK posts to the UI thread can
 * run. notifyZone and createRole have no callback, so the test polls the server's zoneReports list
 * for them instead.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.bilibili.track.api.TrackApi;
import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.utils.SdkEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.SdkServer;

/**
 * The game's part: an Activity that uses the SDK against the SDK server stand-in on loopback,
 * printing each callback. Run: mvn -B -q -Pexample test -Dexample=example.GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Prints each callback of one call and lets the game wait for it.
     */
    static class Printer implements CallbackListener, OrderCallbackListener, InitCallbackListener, ExitCallbackListener {
        /**
         * Label put in front of every printed line, so the output of different calls can be told
         * apart.
         */
        private final String call;
        /**
         * Counted down by the first callback of any kind. Later callbacks still print, but the
         * count stays at zero.
         */
        private final CountDownLatch done = new CountDownLatch(1);

        Printer(String call) {
            this.call = call;
        }

        /**
         * Every callback ends up here, so any outcome (success, failure, error or exit) releases
         * await.
         */
        private void print(String text) {
            System.out.println(call + " -> " + text);
            done.countDown();
        }

        void await() {
            // Polls instead of blocking on the latch, because a blocked test thread would never
            // drain the main looper that delivers the callbacks.
            waitFor(() -> done.getCount() == 0);
        }

        @Override
        public void onSuccess(Bundle bundle) {
            // Appends " key=value" for each entry, so an empty bundle prints just "onSuccess".
            StringBuilder values = new StringBuilder();
            for (String key : bundle.keySet()) {
                values.append(' ').append(key).append('=').append(bundle.get(key));
            }
            print("onSuccess" + values);
        }

        @Override
        public void onFailed(ObraTixError error) {
            print("onFailed " + error.getErrorCode() + " " + error.getErrorMessage());
        }

        @Override
        public void onError(ObraTixError error) {
            print("onError " + error.getErrorCode() + " " + error.getErrorMessage());
        }

        @Override
        public void onSuccess(String outTradeNo, String bsTradeNo) {
            print("onSuccess " + outTradeNo + " bs_trade_no=" + bsTradeNo);
        }

        /**
         * The order variants drop outTradeNo and reuse the plain versions, so failures and errors
         * print the same for every call.
         */
        @Override
        public void onFailed(String outTradeNo, ObraTixError error) {
            onFailed(error);
        }

        @Override
        public void onError(String outTradeNo, ObraTixError error) {
            onError(error);
        }

        @Override
        public void onSuccess() {
            print("onSuccess");
        }

        @Override
        public void onFailed() {
            print("onFailed");
        }

        @Override
        public void onExit() {
            print("onExit");
        }
    }

    /**
     * Waits, running what the SDK posts to the game's UI thread meanwhile.
     */
    static void waitFor(BooleanSupplier condition) {
        // Each pass runs the tasks due on the main looper, then sleeps 20 ms so background threads
        // can make progress. There is no time limit, so a condition that never turns true keeps
        // the test waiting forever.
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void play() throws Exception {
        final SdkServer server = new SdkServer();
        // Both settings are made before initialize, so the SDK's requests and the tracking uploads
        // go to the local server from the start.
        System.setProperty(SdkEnvironment.SERVER_SETTING, server.url());
        System.setProperty(TrackApi.COLLECTOR_SETTING, server.url());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Printer init = new Printer("initialize");
        Printer exitListener = new Printer("exit listener");
        // The exit listener only prints if the SDK calls it; init.await waits for initialize's own
        // callback only.
        ObraTix sdk = ObraTix.initialize(false, game, "merchant-1", "game-1", "server-1", "channel-1", init, exitListener);
        init.await();

        Printer register = new Printer("register");
        sdk.register(register);
        register.await();

        // With no callback to wait on, progress is judged by the server's report count: 1 after
        // notifyZone, 2 after createRole.
        sdk.notifyZone("server-1", "Zone 1", "hero", "zone-1");
        waitFor(() -> server.zoneReports.size() == 1);
        System.out.println("notifyZone -> reported " + server.zoneReports.get(0));
        sdk.createRole("hero", "Zone 1");
        waitFor(() -> server.zoneReports.size() == 2);
        System.out.println("createRole -> reported " + server.zoneReports.get(1));

        Printer pay = new Printer("pay");
        sdk.pay(1001, "player", "hero", "Zone 1", 600, 60, "trade-1001", "60 gems", "", "", "", "", pay);
        pay.await();

        Printer order = new Printer("getOrderResume");
        sdk.getOrderResume("1001", "", order);
        order.await();

        Printer user = new Printer("getUserInfo");
        sdk.getUserInfo(user);
        user.await();

        Printer logout = new Printer("logout");
        sdk.logout(logout);
        logout.await();

        Printer exit = new Printer("exit");
        sdk.exit(exit);
        // exit puts up a dialog on the UI thread. The test waits for it to appear, prints the
        // positive button's label and clicks that button before waiting on the exit Printer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.out.println("exit -> the player is asked: " + ShadowAlertDialog.getLatestAlertDialog().getButton(
                AlertDialog.BUTTON_POSITIVE).getText() + "?");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        exit.await();
        // Stopped only after every call has printed its outcome.
        server.stop();
    }
}
