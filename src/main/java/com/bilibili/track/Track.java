/*
 * Turns each report call into one BaseBean row and hands it to TrackActions, which stores and
 * uploads it. init must run first: it sets the context and the identity fields and starts the
 * TrackActions timer. Until then, record drops every event because context is null. All state is
 * static, so every Track instance shares the switch, the ids and the counters. Report methods
 * differ only in the log type they stamp and in how they pick the event id, page and detail JSON
 * from their arguments.
 */
package com.bilibili.track;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.bilibili.track.dispather.TrackActions;
import com.bilibili.track.storage.database.BaseBean;
import com.bilibili.track.utils.NetworkUtils;
import com.bilibili.track.utils.TrackidUtils;
import com.phone.oaid.OaidService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The tracking library's entry, loaded by name and called by reflection from
 * BaseSDKConnectManager. Each report records one row while the switch is on.
 */
public class Track {
    /**
     * Copied from the latest init. Of these fields, record writes only serverId, appId and user_id
     * into rows.
     */
    public static String buvid;
    public static String appId;
    public static String udid;
    public static String serverId;
    public static String channelId;
    public static String merchatId;
    public static String sdkType;
    public static String user_id;
    public static String track_id;
    /**
     * Separate running counts for focus rows and other rows. Each starts at 1 and is never reset
     * in this class.
     */
    public static AtomicInteger forceSn = new AtomicInteger();
    public static AtomicInteger unForceSn = new AtomicInteger();

    private static Context context;
    /**
     * Gate checked by record: while false, every event is dropped.
     */
    private static volatile boolean isOpen;
    /**
     * Set once the init config's switch has arrived, so a later init keeps it.
     */
    private static volatile boolean switchSet;

    /**
     * isOpen is the switch stored from the last init config.
     */
    public void init(boolean isOpen, Application application, String buvid, String appId, String udid,
                     String serverId, String channelId, String merchatId, String sdkType) {
        context = application;
        // Once setIsOpen has run, a later init leaves the switch as it is. For example,
        // setIsOpen(false) followed by init(true, ...) keeps tracking off.
        if (!switchSet) {
            Track.isOpen = isOpen;
        }
        Track.buvid = buvid;
        Track.appId = appId;
        Track.udid = udid;
        Track.serverId = serverId;
        Track.channelId = channelId;
        Track.merchatId = merchatId;
        Track.sdkType = sdkType;
        TrackidUtils.buildTrackId();
        TrackActions.getInstance(application).start();
    }

    public void setIsOpen(Context context, boolean isOpen) {
        switchSet = true;
        Track.isOpen = isOpen;
    }

    public void trackLogin(String userId) {
        user_id = userId;
    }

    public void getOaid(Context context) {
        // Reads the OAID on the calling thread and passes it back through BaseSDKConnectManager
        // instead of returning it.
        BaseSDKConnectManager.getInstance().getOaidCallBack(OaidService.getOaid(context));
    }

    public void reportPageViewEvent(boolean focus, String ev, String pg_id, String pg_name, String bus_params,
                                    Map<String, String> exParams) {
        // The event id falls back to pg_id when ev is empty. pg_id and bus_params are also written
        // into the detail JSON.
        record(focus, "pv", or(ev, pg_id), pg_name, details(exParams, "pg_id", pg_id, "bus_params", bus_params));
    }

    public void reportClickEvent(boolean focus, String ev, String travelOn, String curPage, String clickId,
                                 Map<String, String> exParams) {
        record(focus, "click", or(ev, travelOn), curPage, details(exParams, "click_id", clickId));
    }

    public void reportCustomEvent(boolean focus, String ev, String action, String curPage, String extraId,
                                  Map<String, String> exParams) {
        record(focus, "custom", or(ev, action), curPage, details(exParams, "extra_id", extraId));
    }

    public void reportSystemEvent(boolean focus, String ev, String messageBody, String curPage, String extraId,
                                  Map<String, String> exParams) {
        record(focus, "system", or(ev, messageBody), curPage, details(exParams, "extra_id", extraId));
    }

    public void reportFlutterEvent(boolean focus, String pg_id, String ctx, String preUrl, String jsonData,
                                   Map<String, String> exParams) {
        // The Flutter and H5 variants use pg_id as the event id directly, with no fallback.
        record(focus, "flutter", pg_id, ctx, details(exParams, "pre_url", preUrl, "json_data", jsonData));
    }

    public void reportClickH5Event(boolean focus, String pg_id, String ctx, String ref, String clickId,
                                   Map<String, String> exParams) {
        record(focus, "click_h5", pg_id, ctx, details(exParams, "ref", ref, "click_id", clickId));
    }

    public void reportPageViewH5Event(boolean focus, String pg_id, String pg_name, String pre_url, String ctx,
                                      Map<String, String> exParams) {
        record(focus, "pv_h5", pg_id, pg_name, details(exParams, "pre_url", pre_url, "ctx", ctx));
    }

    public void reportExposureEvent(boolean focus, String ev, String bannerIds, String sessionId, String extraId,
                                    Map<String, String> exParams, Long stayLongMills, Long toShowTime) {
        // Appending "" turns a null Long into the text "null" instead of throwing.
        record(focus, "exposure", or(ev, bannerIds), sessionId, details(exParams, "banner_ids", bannerIds,
                "extra_id", extraId, "stay_long_mills", stayLongMills + "", "to_show_time", toShowTime + ""));
    }

    public void reportExposureH5Event(boolean focus, String ev, String ctx, String ref, String extraId,
                                      String resourceIds, String spmIds, Map<String, String> exParams,
                                      Long stayLongMills, Long toShowTime) {
        record(focus, "exposure_h5", ev, ctx, details(exParams, "ref", ref, "extra_id", extraId,
                "resource_ids", resourceIds, "spm_ids", spmIds,
                "stay_long_mills", stayLongMills + "", "to_show_time", toShowTime + ""));
    }

    private static String or(String first, String second) {
        // An empty or null first value picks second: or("", "home") is "home", and or("tap",
        // "home") is "tap".
        return TextUtils.isEmpty(first) ? second : first;
    }

    /**
     * pairs alternate key and value and must have even length, or pairs[i + 1] throws. Extra
     * params are added afterwards, so an extra key equal to a fixed one overwrites its value but
     * keeps the fixed key's position.
     */
    private static String details(Map<String, String> exParams, String... pairs) {
        Map<String, String> details = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            details.put(pairs[i], pairs[i + 1]);
        }
        if (exParams != null) {
            details.putAll(exParams);
        }
        return new JSONObject(details).toString();
    }

    /**
     * Returns without recording when the switch is off or no init has supplied a context.
     */
    private static void record(boolean focus, String type, String eventId, String page, String detail) {
        if (!isOpen || context == null) {
            return;
        }
        BaseBean bean = new BaseBean();
        bean.setEventId(eventId);
        bean.setTrackDetail(detail);
        bean.setPageName(page);
        bean.setLogType(type);
        bean.setUser_id(user_id);
        bean.setDeviceInfo(deviceInfo());
        // the levels ReportTrackInfo.getReportData reads: 3 for focus rows, 1 for the rest
        bean.setLogLevel(focus ? "3" : "1");
        bean.setTrace_id(TrackidUtils.getTrackId());
        bean.setServer_id(serverId);
        // Each row gets a fresh random UUID as its game id, so no two rows share one.
        bean.setGame_id(UUID.randomUUID().toString());
        bean.setApp_id(appId);
        bean.setModel_name(Build.MODEL);
        bean.setIs_focus(focus);
        bean.setLogTime(System.currentTimeMillis());
        // Only the counter for the row's kind advances. Two focus rows followed by one other row
        // get sn 1, 2 and 1.
        bean.setTrackSn(focus ? forceSn.incrementAndGet() : unForceSn.incrementAndGet());
        TrackActions.getInstance(context).track(bean);
    }

    /**
     * Rebuilt for every row, so a change of network shows up in later rows.
     */
    private static String deviceInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("brand", Build.BRAND);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("network", NetworkUtils.networkType(context));
        return new JSONObject(info).toString();
    }
}
