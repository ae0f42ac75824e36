/*
 * Turns stored event beans into JSON log payloads and sends them through TrackApi.reportInfo.
 * There are two paths: a single bean reported at once, and batches read from the database
 * according to the config's log level and batch size. Each bean is flattened into a string map of
 * its device-info JSON, its own fields and static values from Track. The maps are wrapped in
 * ReportModel objects and serialized as a "logs" array. On a successful response the sent beans
 * are updated through the database manager, the batch path also calls reportSuccess, and onError
 * does nothing.
 */
package com.base.track.report;

import android.content.Context;
import android.text.TextUtils;

import com.base.track.Track;
import com.base.track.api.TrackApi;
import com.base.track.config.TrackConfig;
import com.base.track.constants.LogLevel;
import com.base.track.dispather.TrackActions;
import com.base.track.http.StringCallback;
import com.base.track.model.ReportModel;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.BiliDataBaseManager;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.utils.NetworkUtils;
import com.base.track.utils.SingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报数据
 */
public class ReportTrackInfo implements ReportTrack, ReportStatus {

    private Context context;

    private static ReportTrackInfo reportTrackInfor;

    public ReportTrackInfo(Context context) {
        this.context = context;
    }

    /**
     * The singleton keeps the context from the first call, and contexts passed later are ignored.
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
     * Flattens nested JSON objects into one map. Non-object values are stored as strings under
     * their own key, and nested objects are pushed and flattened into the same map. For example,
     * {"os":"a","screen":{"w":1080}} gives os→a and w→1080; when keys repeat, whichever is put
     * last wins.
     */
    private void JsonToMap(Stack<JSONObject> stack, Map<String, String> data) throws Exception {
        if (stack == null && stack.pop() == null) return;
        JSONObject e = stack.pop();
        Iterator it = e.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            Object value = e.get(key);
            if (!(value instanceof JSONObject)) {
                data.put(key, String.valueOf(value));
            } else {
                stack.push((JSONObject) value);
                JsonToMap(stack, data);
            }
        }
    }

    /**
     * 查询上报方式
     */
    private int checkLogelevel(TrackConfig config) {
        // Returns the batch size: 1000 when log_level equals the full level, otherwise
        // batch_count, otherwise 10. For example, a non-full level with batch_count "30" gives 30.
        // A non-numeric batch_count throws NumberFormatException.
        String batchCount = "10";
        if (config != null) {
            if (config.getLog_level() != null && config.getLog_level().equals(LogLevel.full.getLevel())) {
                batchCount = "1000";
            } else if (config.getBatch_count() != null) {
                batchCount = config.getBatch_count();
            }
        }
        return Integer.parseInt(batchCount);
    }

    /**
     * 对上报数据进行重新格式化
     */
    private synchronized ReportModel fromateReortData(BaseBean baseBean) {
        // level is fixed at "2", and log_id is the bean's game id.
        ReportModel reportModel = new ReportModel();
        reportModel.setLevel("2");
        reportModel.setLog_id(String.valueOf(baseBean.getGame_id()));
        reportModel.setTrace_id(baseBean.getTrace_id());
        reportModel.setTs("" + baseBean.getLogTime());
        Map<String, String> data = new HashMap<>();
        // Parse errors are swallowed and any keys already copied are kept. Because device-info
        // keys go in first, the fixed keys put below overwrite any device-info entries with the
        // same name.
        try {
            JSONObject jsonObject = new JSONObject(baseBean.getDeviceInfo());
            Stack<JSONObject> stack = new Stack<>();
            stack.push(jsonObject);
            JsonToMap(stack, data);

        } catch (Exception e) {
        }
        data.put("event_id", baseBean.getEventId());
        data.put("page_name", baseBean.getPageName());
        data.put("extensions", baseBean.getTrackDetail());
        data.put("buvid", Track.buvid);
        data.put("game_id", Track.appId);
        data.put("udid", Track.udid);
        data.put("server_id", Track.serverId);
        data.put("channel_id", Track.channelId);
        data.put("merchant_id", Track.merchatId);
        data.put("sdk_type", Track.sdkType);
        data.put("module", baseBean.getModel_name());
        data.put("sn", String.valueOf(baseBean.getTrackSn()));
        data.put("is_focus", "" + baseBean.isIs_focus());
        // Stores the numeric code from getLogType; for example, "pv" becomes "4".
        data.put("event_type", "" + getLogType(baseBean.getLogType()));
        data.put("uid", "" + Track.user_id);
        data.put("sdk_ver", "" + Track.sdkVer);
        data.put("proid", "" + Track.proid);
        reportModel.setKvs(data);
        return reportModel;
    }

    /**
     * 0：无分类事件
     * 1：click事件
     * 2：系统事件
     * 3：曝光事件
     * 4：PV事件，页面事件
     * 5：自定义事件
     */
    private String getLogType(String trackType) {
        // Matching is case-sensitive, so empty or unknown types such as "Click" map to "0".
        if (TextUtils.isEmpty(trackType)) {
            return "0";
        }
        switch (trackType) {
            case "click":
                return "1";
            case "system":
                return "2";
            case "exposure":
                return "3";
            case "pv":
                return "4";
            case "custom":
                return "5";
            default:
                return "0";
        }
    }


    /**
     * 获取从DB里读取的数据
     **/
    private List<BaseBean> getReportData(TrackConfig config, int loglevel) {

        List<BaseBean> listData = null;

        // Only the levels "1", "2" and "3" query the database. A null or any other level yields
        // null, which callers treat as nothing to send. loglevel is passed as each query's last
        // argument; it holds the count from checkLogelevel or calculateSendCount.
        if (config.getLog_level() == null) {
            return null;
        }

        switch (config.getLog_level()) {
            case "1":
                listData = DbDataHelper.getInstance().queryCountBean(context, loglevel);
                break;
            case "2":
                listData = DbDataHelper.getInstance().queryNormalCountBean(context, LogLevel.dispensable.getLevel(), loglevel);
                break;
            case "3":
                listData = DbDataHelper.getInstance().queryCountBean(context, LogLevel.important.getLevel(), loglevel);
                break;
        }
        return listData;
    }

    /**
     * 判断是否可以上报
     */
    private boolean prepareRequest(TrackConfig config, List<BaseBean> trackDetail) {
        //判断WIFI上报
        if (trackDetail == null || trackDetail.isEmpty()) {
            // Sending is allowed when the list is non-empty and either wifi_only is not exactly
            // "true" or the network type is "WIFI".
            return false;
        }
        boolean isOk = false;
        if ("true".equals(config.getWifi_only())) {
            if (NetworkUtils.networkType(context).equals("WIFI")) {
                isOk = true;
            }
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * 组装上报数据
     */
    private synchronized void requestInfo(BaseBean baseBean) {
        // Sends one bean as a one-element logs array signed by SingUtils.signAlgorithm. On success
        // only that bean is updated in the database, and reportSuccess is not called.
        ReportModel reportModel = fromateReortData(baseBean);
        List<ReportModel> listReport = new ArrayList<>();
        listReport.add(reportModel);
        String emgMsg = toReportModeJsonString(listReport);
        //请求服务器上报接口
        TrackApi.reportInfo("L-EVENT-TRACING-SDK", "EVENT-LOG-TOPIC",
                SingUtils.signAlgorithm(emgMsg), emgMsg, new StringCallback() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String resultBody) {
                        try {
                            BiliDataBaseManager.getInstance(context).update(baseBean);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 组装上报数据
     */
    private synchronized void requestInfo(List<BaseBean> baseBeanList) {
        if (baseBeanList == null || baseBeanList.size() <= 0) {
            return;
        }

        List<ReportModel> listReport = new ArrayList<>();
        String emgMsg = "";
        // If building a model throws partway, emgMsg stays "" and that empty string is still
        // signed and sent.
        try {
            for (int i = 0; i < baseBeanList.size(); i++) {
                ReportModel reportModel = fromateReortData(baseBeanList.get(i));
                listReport.add(reportModel);
            }
            emgMsg = toReportModeJsonString(listReport);
        } catch (Exception e) {
        }
        //请求服务器上报接口
        TrackApi.reportInfo("L-EVENT-TRACING-SDK", "EVENT-LOG-TOPIC",
                SingUtils.signAlgorithm(emgMsg), emgMsg, new StringCallback() {
                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(String resultBody) {
                        try {
                            // reportSuccess runs before updateList inside the same try, so an
                            // exception from reportSuccess skips the database update.
                            reportSuccess();
                            BiliDataBaseManager.getInstance(context).updateList(baseBeanList);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 将ReportModel集合转成Json
     */
    private String toReportModeJsonString(List<ReportModel> listReport) {
        // Builds {"logs":[{level,trace_id,log_id,ts,kvs:{...}}]}. A null list or any JSON error
        // yields "". JSONObject.put removes a key whose value is null, so null fields are left out
        // rather than written as null.
        String emgMsg = "";
        try {
            if (listReport == null) {
                return "";
            }
            JSONObject msgObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // The array is attached before it is filled; the object keeps the same array
            // reference, so entries added afterwards still appear in the output.
            msgObject.put("logs", jsonArray);
            for (ReportModel reportModel : listReport) {
                JSONObject object = new JSONObject();
                object.put("level", reportModel.getLevel());
                object.put("trace_id", reportModel.getTrace_id());
                object.put("log_id", reportModel.getLog_id());
                object.put("ts", reportModel.getTs());
                JSONObject jsonObject = new JSONObject();
                Map<String, String> kvsMap = reportModel.getKvs();
                for (Map.Entry<String, String> entry : kvsMap.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                object.put("kvs", jsonObject);
                jsonArray.put(object);
            }
            emgMsg = msgObject.toString();
        } catch (Exception e) {
        }
        return emgMsg;
    }

    @Override
    public void reportFailure() {
        if (context != null) {
            // Passes a fixed state code to TrackActions; nothing happens when context is null.
            TrackActions.getInstance().resetReportState(4933);
        }
    }

    @Override
    public void reportTimerInfo(TrackConfig config) {
        // Reporting stops only when log_enable is exactly "false". Unlike reportInitInfo, this
        // path sends checkLogelevel's count without the wifi_only check in prepareRequest.
        if ("false".equals(config.getLog_enable())) return;
        List<BaseBean> listData = null;
        listData = getReportData(config, checkLogelevel(config));
        if (listData != null && listData.size() > 0) {
            requestInfo(listData);
        }
    }

    @Override
    public void reportQuickInfo(BaseBean baseBean) {
        // Sends at once, without checking log_enable or wifi_only.
        requestInfo(baseBean);
    }

    @Override
    public void reportInitInfo(TrackConfig config) {

        if ("false".equals(config.getLog_enable())) return;

        List<BaseBean> listData = null;
        // At the full level the limit is 1000; otherwise calculateSendCount sets it from the
        // backlog and network. For example, a non-full level with batch_count "20", local_factor
        // "5" and 250 unreported on WIFI asks for 100 rows.
        int log_level = checkLogelevel(config);
        if (log_level == Integer.parseInt("1000")) {
            listData = getReportData(config, Integer.parseInt("1000"));
        } else {
            listData = getReportData(config, ReportTrackHelper.calculateSendCount(context, config));
        }

        // This path, unlike reportTimerInfo, checks the wifi_only rule before sending.
        if (prepareRequest(config, listData)) {
            requestInfo(listData);
        }
    }

    @Override
    public void reportSuccess() {
        if (context != null) {
            // Sends a fixed state code different from the one in reportFailure; nothing happens
            // when context is null.
            TrackActions.getInstance().resetReportState(9351);
        }
    }
}
