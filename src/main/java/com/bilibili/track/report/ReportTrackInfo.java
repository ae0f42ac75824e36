/*
 * Turns locally stored tracking rows into signed JSON upload requests and marks them uploaded when
 * the server accepts them. The init and timer entry points read the config and pick a batch size
 * through checkLogelevel, and for init possibly ReportTrackHelper. They then load unsent rows of
 * the configured level through DbDataHelper and hand them to requestInfo. requestInfo flattens
 * each row and the static Track fields into a ReportModel, serialises the list with Gson, signs it
 * and posts it through TrackApi. Batch callbacks pass a fixed state code to TrackActions and, on
 * success, queue the rows for marking; reportQuickInfo sends a single row at once.
 */
package com.bilibili.track.report;

import android.content.Context;

import com.bilibili.track.Track;
import com.bilibili.track.api.HttpRequestHandler;
import com.bilibili.track.api.RequestCallbackImp;
import com.bilibili.track.api.TrackApi;
import com.bilibili.track.config.TrackConfig;
import com.bilibili.track.dispather.TrackActions;
import com.bilibili.track.model.ReportModel;
import com.bilibili.track.model.ReportModelList;
import com.bilibili.track.storage.database.BaseBean;
import com.bilibili.track.storage.database.DbDataHelper;
import com.bilibili.track.utils.NetworkUtils;
import com.bilibili.track.utils.SingUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

public class ReportTrackInfo implements ReportStatus, ReportTrack {
    /**
     * Lazily created shared instance; it keeps the Context given to the first getInstance call.
     */
    private static ReportTrackInfo reportTrackInfor;
    private Context context;
    /**
     * Handed to every RequestCallbackImp created by this instance.
     */
    private HttpRequestHandler handler = new HttpRequestHandler();

    public ReportTrackInfo(Context context) {
        this.context = context;
    }

    /**
     * Flattens nested objects into one flat map, so a nested key overwrites an equal key written
     * earlier. A number or boolean leaf is kept as its text.
     */
    private void JsonToMap(Stack<JSONObject> stack, Map<String, String> map) throws Exception {
        if (stack == null && stack.pop() == null) {
            return;
        }
        // Each call pops one object. A nested object is pushed and the recursive call pops it
        // straight back, so the stack never holds more than one entry.
        JSONObject object = stack.pop();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                stack.push((JSONObject) value);
                JsonToMap(stack, map);
            } else {
                // Arrays are not descended into; they and JSONObject.NULL are stored as their
                // string form.
                map.put(key, String.valueOf(value));
            }
        }
    }

    /**
     * Returns 1000 when log_level is "4", else batch_count, else 10, which also covers a null
     * config. A non-numeric batch_count makes parseInt throw.
     */
    private int checkLogelevel(TrackConfig config) {
        String batchCount = "10";
        if (config != null) {
            if (config.getLog_level() != null && config.getLog_level().equals("4")) {
                batchCount = "1000";
            } else if (config.getBatch_count() != null) {
                batchCount = config.getBatch_count();
            }
        } else {
            batchCount = "10";
        }
        return Integer.parseInt(batchCount);
    }

    /**
     * Builds one ReportModel. level is fixed at "2", log_id comes from the row's game_id, and ts
     * is the time of sending rather than the row's logTime. kvs is first filled from the flattened
     * deviceInfo and then overwritten by the fixed keys below, so a device-info key such as
     * "buvid" or "user_id" loses to these values.
     */
    private synchronized ReportModel fromateReortData(BaseBean baseBean) {
        ReportModel reportModel = new ReportModel();
        reportModel.setLevel("2");
        reportModel.setLog_id(String.valueOf(baseBean.getGame_id()));
        reportModel.setTrace_id(baseBean.getTrace_id());
        reportModel.setTs(System.currentTimeMillis() + "");
        Map<String, String> kvs = new HashMap<>();
        // If deviceInfo fails to parse, the exception is swallowed and kvs keeps only what was
        // flattened before the failure plus the fields below.
        try {
            JSONObject jsonObject = new JSONObject(baseBean.getDeviceInfo());
            Stack<JSONObject> stack = new Stack<>();
            stack.push(jsonObject);
            JsonToMap(stack, kvs);
        } catch (Exception e) {
            //设备信息解析失败时忽略
        }

        kvs.put("event_id", baseBean.getEventId());
        kvs.put("page_name", baseBean.getPageName());
        kvs.put("extensions", baseBean.getTrackDetail());
        // These come from static fields on Track when the upload is built, not from the stored
        // row.
        kvs.put("buvid", Track.buvid);
        kvs.put("app_id", Track.appId);
        kvs.put("udid", Track.udid);
        kvs.put("server_id", Track.serverId);
        kvs.put("channel_id", Track.channelId);
        kvs.put("merchant_id", Track.merchatId);
        kvs.put("sdk_type", Track.sdkType);
        kvs.put("model_name", baseBean.getModel_name());
        // Non-string values become text by concatenation, e.g. is_focus becomes "true" or "false".
        kvs.put("sn", baseBean.getTrackSn() + "");
        kvs.put("is_focus", baseBean.isIs_focus() + "");
        kvs.put("log_type", baseBean.getLogType() + "");
        kvs.put("user_id", Track.user_id + "");
        reportModel.setKvs(kvs);
        return reportModel;
    }

    /**
     * Double-checked lazy creation. Contexts passed by later callers are ignored.
     */
    public static ReportTrackInfo getInstance(Context context) {
        if (reportTrackInfor == null) {
            synchronized (ReportTrackInfo.class) {
                if (reportTrackInfor == null) {
                    reportTrackInfor = new ReportTrackInfo(context);
                }
            }
        }
        return reportTrackInfor;
    }

    /**
     * Maps log_level to a query. "1" takes the newest unsent rows of any level, "2" only rows
     * whose logLevel is "1", and "3" only rows whose logLevel is "3". A null log_level or any
     * other value gives null, which both callers treat as nothing to send.
     */
    private List<BaseBean> getReportData(TrackConfig config, int sendCount) {
        //根据策略 去请求不同的条目
        List<BaseBean> beans;
        if (config.getLog_level() == null) {
            return null;
        }
        switch (config.getLog_level()) {
            case "1":
                beans = DbDataHelper.getInstance().queryCountBean(context, sendCount);
                break;
            case "2":
                beans = DbDataHelper.getInstance().queryNormalCountBean(context, "1", sendCount);
                break;
            case "3":
                beans = DbDataHelper.getInstance().queryCountBean(context, "3", sendCount);
                break;
            default:
                beans = null;
        }
        return beans;
    }

    /**
     * Allows the upload when the list is non-null and either wifi_only is not the exact string
     * "true" or the device reports "WIFI". An empty list still returns true, and requestInfo then
     * does nothing.
     */
    private boolean prepareRequest(TrackConfig config, List<BaseBean> baseBeans) {
        if (baseBeans != null) {
            if (baseBeans != null && baseBeans.size() < 0) {
                return false;
            }
            if ("true".equals(config.getWifi_only())) {
                if (NetworkUtils.networkType(context).equals("WIFI")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends a one-entry batch immediately, and a failure changes nothing locally. On success the
     * row is marked through the single-bean update, which matches by game_id, so every stored row
     * sharing that game_id is flagged.
     */
    private synchronized void requestInfo(BaseBean baseBean) {
        ReportModel reportModel = fromateReortData(baseBean);
        ReportModelList modelList = new ReportModelList();
        modelList.getLogs().clear();
        modelList.getLogs().add(reportModel);
        Gson gson = new Gson();
        String totalData = gson.toJson(modelList);
        // The signature is computed over the exact JSON string that is sent, so the body must not
        // change between signing and sending.
        TrackApi.reportInfo("L-EVENT-TRACING-SDK", "EVENT-LOG-TOPIC", SingUtils.signAlgorithm(totalData), totalData, new RequestCallbackImp(handler) {
            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onSuccess(Object arg) {
                DbDataHelper.getInstance().updateUploadState(ReportTrackInfo.this.context, baseBean);
            }
        });
    }

    /**
     * Does nothing for a null or empty list. On success, TrackActions is notified before the rows
     * are queued for marking by _logid. On failure only the state is reset, so the rows stay
     * Uploaded = 0 and the next query can return them again.
     */
    private synchronized void requestInfo(List<BaseBean> baseBeans) {
        if (baseBeans != null && baseBeans.size() > 0) {
            ReportModelList modelList = new ReportModelList();
            modelList.getLogs().clear();
            for (int i = 0; i < baseBeans.size(); i++) {
                modelList.getLogs().add(fromateReortData(baseBeans.get(i)));
            }
            Gson gson = new Gson();
            String totalData = gson.toJson(modelList);
            TrackApi.reportInfo("L-EVENT-TRACING-SDK", "EVENT-LOG-TOPIC", SingUtils.signAlgorithm(totalData), totalData, new RequestCallbackImp(handler) {
                @Override
                public void onFailed(String errorMsg) {
                    ReportTrackInfo.this.reportFailure();
                }

                @Override
                public void onSuccess(Object arg) {
                    ReportTrackInfo.this.reportSuccess();
                    DbDataHelper.getInstance().updateUploadState(ReportTrackInfo.this.context, baseBeans);
                }
            });
        }
    }

    /**
     * Skips silently when no context is held; otherwise passes a fixed code to TrackActions.
     */
    @Override
    public void reportFailure() {
        if (context != null) {
            TrackActions.getInstance(context).resetReportState(4933);
        }
    }

    /**
     * Skips only when log_enable is exactly "false", so a null value allows reporting. A
     * checkLogelevel result of 1000, from log_level "4" or batch_count "1000", is used as the
     * query size directly. Otherwise ReportTrackHelper sizes the batch from the backlog, and
     * prepareRequest applies the wifi_only rule.
     */
    @Override
    public void reportInitInfo(TrackConfig trackConfig) {
        if ("false".equals(trackConfig.getLog_enable())) {
            return;
        }
        int batchCount = checkLogelevel(trackConfig);
        int sendCount = batchCount == Integer.parseInt("1000") ? Integer.parseInt("1000") : ReportTrackHelper.calculateSendCount(context, trackConfig);
        List<BaseBean> baseBeans = getReportData(trackConfig, sendCount);
        if (prepareRequest(trackConfig, baseBeans)) {
            requestInfo(baseBeans);
        }
    }

    /**
     * Bypasses config, batching and the network check.
     */
    @Override
    public void reportQuickInfo(BaseBean baseBean) {
        requestInfo(baseBean);
    }

    /**
     * Same null-context guard as reportFailure, with a different fixed code.
     */
    @Override
    public void reportSuccess() {
        if (context != null) {
            TrackActions.getInstance(context).resetReportState(9351);
        }
    }

    /**
     * Unlike reportInitInfo, uses the plain checkLogelevel size, never consults ReportTrackHelper
     * and ignores wifi_only.
     */
    @Override
    public void reportTimerInfo(TrackConfig trackConfig) {
        if ("false".equals(trackConfig.getLog_enable())) {
            return;
        }
        int batchCount = checkLogelevel(trackConfig);
        List<BaseBean> baseBeans = getReportData(trackConfig, batchCount);
        if (baseBeans != null && baseBeans.size() > 0) {
            requestInfo(baseBeans);
        }
    }
}
