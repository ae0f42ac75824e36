/*
 * Works out how many unreported records to send in one batch. It uses the unreported count from
 * the database, the network type, and the config's batch_count and local_factor strings.
 */
package com.base.track.report;

import android.content.Context;

import com.base.track.config.TrackConfig;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.utils.NetworkUtils;

/**
 * 计算上报条数
 */
public class ReportTrackHelper {

    /**
     * WIFI下按本地未上报条数计算：
     * 1-100，上报batch_count条；
     * 101-300，上报batch_count*local_factor条；
     * 301-500，上报batch_count*local_factor*2条；
     * 501 以上，上报batch_count*local_factor*3条，最大上报1000条。
     * 非WIFI上报batch_count条；结果为0时上报10条。
     */
    public static int calculateSendCount(Context context, TrackConfig config) {
        int coun = DbDataHelper.getInstance().queryUnUploadCount(context);
        String batchCountString = config.getBatch_count();
        // If either config value is null, the method returns 0 at once, before the 10-record
        // fallback below.
        if (batchCountString == null)
            return 0;

        if (config.getLocal_factor() == null) {
            return 0;
        }

        String maxCount = "1000";
        int startCount = 0;
        final String networkFetch = NetworkUtils.networkType(context);
        // Example with batch_count "50" and local_factor "4" on WIFI: 80 unreported gives 50, 200
        // gives 200, 400 gives 400 and 600 gives 600. Any result of 1000 or more is capped at
        // 1000. On any other network the result is 50 whatever the count.
        if (networkFetch.equals("WIFI")) {
            if (coun <= 100) startCount = Integer.parseInt(config.getBatch_count());
            if (coun > 100 && coun <= 300)
                startCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor());
            if (coun > 300 && coun <= 500)
                startCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor()) * 2;
            if (coun > 500)
                startCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor()) * 3;
            if (startCount >= Integer.parseInt(maxCount)) startCount = Integer.parseInt(maxCount);
        } else {
            startCount = Integer.parseInt(config.getBatch_count());
        }

        // A computed 0, such as from batch_count "0", becomes 10. Non-numeric config strings make
        // Integer.parseInt throw NumberFormatException, which this method does not catch.
        if (startCount == 0) {
            startCount = Integer.parseInt("10");
        }
        return startCount;
    }

}
