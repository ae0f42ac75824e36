/*
 * Works out how many unsent tracking rows one upload batch should take, from the size of the local
 * backlog, the network type and the batch_count and local_factor strings in the config.
 */
package com.bilibili.track.report;

import android.content.Context;

import com.bilibili.track.config.TrackConfig;
import com.bilibili.track.storage.database.DbDataHelper;
import com.bilibili.track.utils.NetworkUtils;

public class ReportTrackHelper {
    /**
     * Returns 0 when batch_count is null, or when local_factor is null even off Wi-Fi; both
     * strings must parse as integers or parseInt throws. On Wi-Fi the backlog picks a multiplier
     * of 1, local_factor, 2×local_factor or 3×local_factor. For example, batch_count 20,
     * local_factor 3 and 400 unsent rows give 20·3·2 = 120.
     */
    public static int calculateSendCount(Context context, TrackConfig config) {
        int unUploadCount = DbDataHelper.getInstance().queryUnUploadCount(context);//查询本地数据库中未上传的条数
        int sendCount = 0;
        //区分各种等级上传的条目
        if (config.getBatch_count() != null) {//上传条数
            if (config.getLocal_factor() == null) {
                return 0;
            }
            if (NetworkUtils.networkType(context).equals("WIFI")) {
                //根据不同等级 上传不同的条数
                if (unUploadCount <= 100) {
                    sendCount = Integer.parseInt(config.getBatch_count());//每次上传条数
                }
                if (unUploadCount > 100 && unUploadCount <= 300) {
                    sendCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor());//over 100 每次上传 local_factor 倍的条数
                }
                if (unUploadCount > 300 && unUploadCount <= 500) {
                    sendCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor()) * 2;
                }
                if (unUploadCount > 500) {
                    sendCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor()) * 3;
                }
                //限制上传的条数 最大上传1000条数据
                if (sendCount >= Integer.parseInt("1000")) {
                    sendCount = Integer.parseInt("1000");
                }
            } else {
                //非 WIFI 时 只上传最小的条数
                sendCount = Integer.parseInt(config.getBatch_count());
            }
            // A batch_count of "0" would give 0 on either network branch, so a fixed 10 is used
            // instead.
            if (sendCount == 0) {
                sendCount = Integer.parseInt("10");
            }
        }
        return sendCount;
    }
}
