package com.bilibili.track.api;

import com.bilibili.commonutils.http.HttpUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Posts uploads to the log collector, one at a time on a worker thread. The collector's base URL
 * is the setting (system property) "track.collector"; it answers {"code": 0} when it kept the logs.
 */
public class TrackApi {
    public static final String COLLECTOR_SETTING = "track.collector";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void reportInfo(String logSource, String topic, String sign, String data,
                                  final RequestCallbackImp callback) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("log_source", logSource);
        params.put("topic", topic);
        params.put("sign", sign);
        params.put("data", data);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(HttpUtils.postForm(
                            System.getProperty(COLLECTOR_SETTING) + "/track/report", params));
                    if (answer.optInt("code", -1) == 0) {
                        callback.deliverSuccess(answer);
                    } else {
                        callback.deliverFailure(answer.optString("message"));
                    }
                } catch (Exception e) {
                    callback.deliverFailure(String.valueOf(e));
                }
            }
        });
    }
}
