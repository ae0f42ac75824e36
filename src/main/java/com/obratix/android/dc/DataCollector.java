/*
 * A singleton whose init stores the user's params, the interval and the callback; appOnline then
 * schedules report on one timer thread, appOffline cancels it, and appDestroy also clears the
 * state. The synchronized methods guard the shared fields, and report copies them under the lock
 * before posting to "dc/online" outside it.
 */
package com.obratix.android.dc;

import android.app.Activity;
import android.content.Context;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.obratix.android.api.ApiManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Play-time collection for the logged-in user: while the game is online it reports the time played
 * to the server every dcConfig "interval" seconds (60 without one). When the server answers
 * "stop", reporting ends and the callback's onExit runs.
 */
public class DataCollector {
    private static final DataCollector INSTANCE = new DataCollector();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private Context context;
    private DataParamsModel params;
    private int interval = 60;
    private DataCollectorCallback callback;
    private ScheduledFuture<?> reporting;

    public static DataCollector getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Activity activity, DataParamsModel params, JSONObject dcConfig,
                                  DataCollectorCallback callback) {
        this.context = activity.getApplicationContext();
        this.params = params;
        // optInt falls back to 60 when the key is missing or not a number; a value of 0 or below
        // would make scheduleAtFixedRate throw IllegalArgumentException in appOnline.
        this.interval = dcConfig == null ? 60 : dcConfig.optInt("interval", 60);
        this.callback = callback;
    }

    public void start(Activity activity) {
        appOnline(activity);
    }

    public void stop(Activity activity) {
        appOffline(activity);
    }

    public synchronized void appOnline(Activity activity) {
        // Nothing runs before init or after appDestroy, and a second appOnline while a schedule
        // exists does not start another.
        if (params == null || reporting != null) {
            return;
        }
        // The first report comes one interval after going online, not at once: with 60 it runs at
        // 60, 120, 180 seconds and so on while online.
        reporting = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                report();
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    public synchronized void appOffline(Activity activity) {
        if (reporting != null) {
            // cancel(false) lets a report already running finish; later ticks do not run.
            reporting.cancel(false);
            reporting = null;
        }
    }

    /**
     * Ends collection until the next login's init.
     */
    public synchronized void appDestroy(Activity activity) {
        appOffline(activity);
        params = null;
        callback = null;
    }

    private void report() {
        DataParamsModel params;
        DataCollectorCallback callback;
        synchronized (this) {
            params = this.params;
            callback = this.callback;
        }
        if (params == null) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        fields.put("uid", params.getUid());
        fields.put("server_id", params.getServer_id());
        fields.put("app_id", params.getApp_id());
        fields.put("merchant_id", params.getMerchant_id());
        // Each tick claims one interval of play, so with 60 every report sends online_seconds 60.
        fields.put("online_seconds", String.valueOf(interval));
        try {
            JSONObject answer = new JSONObject(ApiManager.getInstance().post(context, "dc/online", fields));
            if ("stop".equals(answer.optString("action"))) {
                // Cancelling from inside the running task stops later ticks while this one goes on
                // to call onExit; appOffline does not use its activity argument.
                appOffline(null);
                if (callback != null) {
                    callback.onExit();
                }
            }
        } catch (Exception e) {
            // no answer: the next tick reports again
        }
    }
}
