package com.obratix.android.api;

import android.app.Activity;
import android.content.Context;

import com.bilibili.commonutils.http.HttpUtils;
import com.obratix.android.buvid.BuvidInfo;
import com.obratix.android.model.GameConfig;
import com.obratix.android.utils.SdkEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Talks to the SDK server (SdkEnvironment's setting): each request is a form POST to
 * "<server>/<path>" carrying the game's and the device's ids besides its own fields.
 */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Nothing to prepare: each request opens its own connection.
     */
    public void init(Activity activity) {
    }

    public void start(Activity activity) {
    }

    /**
     * The server's answer, or "" when there is none.
     */
    public String post(Context context, String path, Map<String, String> fields) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("app_id", GameConfig.appId);
        params.put("merchant_id", GameConfig.merchantId);
        params.put("server_id", GameConfig.serverId);
        params.put("channel", GameConfig.channel);
        params.put("platform", GameConfig.platform);
        params.put("sdk_ver", GameConfig.sdkVersion);
        params.put("device_id", BuvidInfo.getInstance(context).deviceId);
        params.putAll(fields);
        try {
            return HttpUtils.postForm(SdkEnvironment.serverUrl + "/" + path, params);
        } catch (Exception e) {
            return "";
        }
    }
}
