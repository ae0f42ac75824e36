/*
 * Contract between the game SDK and the tracking library. initTrack hands over the stored switch
 * and the identity fields, onConfigSuccess passes the config's log state and percent, and every
 * report method takes a leading flag plus a map of extra parameters. Results come back by call or
 * callback, never as return values.
 */
package com.bilibili.baseconnect;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * What the tracking library offers the game SDK. BaseSDKConnectManager implements it and hands each
 * call to com.bilibili.track.Track by reflection.
 */
public interface BaseSDKConnect {

    void initTrack(boolean isOpen, Application application, String buvid, String appId, String udid,
                   String serverId, String channelId, String merchantId, String sdkType);

    void onConfigSuccess(Context context, String logState, int percent);

    void reportPageViewEvent(boolean logFlow, String ev, String pg_id, String pg_name, String bus_params, Map<String, String> exParams);

    void reportClickEvent(boolean logFlow, String ev, String travelOn, String curPage, String clickId, Map<String, String> exParams);

    /**
     * The two durations are primitive longs here, while Track's matching methods take Long.
     */
    void reportExposureEvent(boolean logFlow, String ev, String bannerIds, String sessionId, String extraId, Map<String, String> exParams, long stayLongMills, long toShowTime);

    void reportCustomEvent(boolean logFlow, String ev, String action, String curPage, String extraId, Map<String, String> exParams);

    void reportSystemEvent(boolean logFlow, String ev, String messageBody, String curPage, String extraId, Map<String, String> exParams);

    void reportFlutterEvent(boolean logFlow, String pg_id, String context, String preUrl, String jsonData, Map<String, String> exParams);

    void reportClickH5Event(boolean logFlow, String pg_id, String ctx, String ref, String clickId, Map<String, String> exParams);

    void reportPageViewH5Event(boolean logFlow, String pg_id, String pg_name, String pre_url, String ctx, String spmId, String extraId, Map<String, String> exParams);

    /**
     * The OAID is delivered later through the callback, not returned.
     */
    void getOaid(Context context, OaidCallback callback);

    void reportExposureH5Event(boolean logFlow, String ev, String context, String ref, String extraId, String resourceIds, String spmIds, Map<String, String> exParams, long stayLongMills, long toShowTime);

    /**
     * Track.trackLogin keeps this id as user_id and stamps it on each row recorded afterwards.
     */
    void trackLogin(String userId);
}
