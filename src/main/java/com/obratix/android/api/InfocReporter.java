/*
 * Builds each report on the caller's thread as one ordered map (constructor fields, then event_id,
 * then the event's fields) and hands it to a sender thread that posts it through ApiManager. The
 * three public reports differ only in how they gather their fields.
 */
package com.obratix.android.api;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends reports to the SDK server's report endpoint, in order, off the caller's thread. Each report
 * carries the fields given to the constructor and its own.
 */
public class InfocReporter {
    /**
     * Static, so every instance shares this one thread and reports from all of them go out one at
     * a time in the order they were queued.
     */
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private final Map<String, String> base = new LinkedHashMap<>();
    /**
     * The application context, so a queued report does not keep the caller's activity alive.
     */
    private final Context context;

    public InfocReporter(Context context, String logSource) {
        this.context = context.getApplicationContext();
        base.put("log_source", logSource);
    }

    public InfocReporter(Context context, String serverId, String merchantId, String appId, String orderId,
                         String sdkType, String platform, String channel, String logType) {
        this.context = context.getApplicationContext();
        base.put("server_id", serverId);
        base.put("merchant_id", merchantId);
        base.put("app_id", appId);
        base.put("order_id", orderId);
        base.put("sdk_type", sdkType);
        base.put("platform", platform);
        base.put("channel", channel);
        base.put("log_type", logType);
    }

    /**
     * A null params map sends just the base fields and event_id; each value goes through
     * String.valueOf, so 3 becomes "3" and a null value becomes "null".
     */
    public void reportPublic(String eventId, Map<String, Object> params) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                fields.put(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        send(eventId, fields);
    }

    public void reportPay(int result, String totalFee, String username, String role, String gameMoney,
                          String bsTradeNo, String outTradeNo, String subject, int code, String extra,
                          String message, String originMessage, String orderSign, String originCode,
                          String productId) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("result", String.valueOf(result));
        fields.put("total_fee", totalFee);
        fields.put("username", username);
        fields.put("role", role);
        fields.put("game_money", gameMoney);
        fields.put("bs_trade_no", bsTradeNo);
        fields.put("out_trade_no", outTradeNo);
        fields.put("subject", subject);
        fields.put("code", String.valueOf(code));
        fields.put("extra", extra);
        fields.put("message", message);
        fields.put("origin_message", originMessage);
        fields.put("order_sign", orderSign);
        fields.put("origin_code", originCode);
        fields.put("product_id", productId);
        send("pay", fields);
    }

    public void reportWebLoad(String webType, String url, int code, String message) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("web_type", webType);
        fields.put("web_loadurl", url);
        fields.put("code", String.valueOf(code));
        fields.put("message", message);
        send("web_load", fields);
    }

    private void send(String eventId, Map<String, String> fields) {
        // A new map per report, so later reports cannot change a queued one; since putAll comes
        // last, an event field named like a base field or event_id replaces it, and because
        // ApiManager puts its common fields before these, same-named keys here win there too.
        final Map<String, String> report = new LinkedHashMap<>(base);
        report.put("event_id", eventId);
        report.putAll(fields);
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                // The answer is ignored, so a report whose post fails is dropped without a retry.
                ApiManager.getInstance().post(context, "report", report);
            }
        });
    }
}
