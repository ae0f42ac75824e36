package com.bilibili.track.dispather;

import android.content.Context;

import com.bilibili.track.config.TrackConfig;
import com.bilibili.track.report.ReportTrackInfo;
import com.bilibili.track.storage.database.BaseBean;
import com.bilibili.track.storage.database.DbDataHelper;
import com.bilibili.track.utils.TrackIdTimer;

/**
 * Stores each recorded row and drives the uploads: a focus row at once, the backlog START_DELAY
 * after start (reportInitInfo), then on every TrackIdTimer tick (reportTimerInfo, with pruning).
 * One backlog upload at a time: the report state is set when one goes out and resetReportState
 * clears it; an upload that found nothing to send holds it for at most REPORT_TIMEOUT.
 */
public class TrackActions {
    static final long START_DELAY = 2000;
    static final long INTERVAL = 10000;
    static final long REPORT_TIMEOUT = 20000;
    private static final long KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static TrackActions instance;

    private final Context context;
    private final TrackConfig config = new TrackConfig();
    private long reportingSince;

    private TrackActions(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TrackActions getInstance(Context context) {
        if (instance == null) {
            instance = new TrackActions(context);
        }
        return instance;
    }

    public void start() {
        TrackIdTimer.getInstance().timer(new Runnable() {
            private boolean first = true;

            @Override
            public void run() {
                try {
                    if (beginReport()) {
                        if (first) {
                            ReportTrackInfo.getInstance(context).reportInitInfo(config);
                        } else {
                            ReportTrackInfo.getInstance(context).reportTimerInfo(config);
                        }
                    }
                    if (!first) {
                        DbDataHelper.getInstance().deteleTrackInfo(context, config);
                        DbDataHelper.getInstance().updateOverData(context, System.currentTimeMillis() - KEEP_MILLIS);
                    }
                } catch (Exception e) {
                    // a bad config value must not end the timer
                }
                first = false;
            }
        }, START_DELAY, INTERVAL);
    }

    public void track(BaseBean bean) {
        DbDataHelper.getInstance().insert(context, bean);
        if (bean.isIs_focus()) {
            ReportTrackInfo.getInstance(context).reportQuickInfo(bean);
        }
    }

    private synchronized boolean beginReport() {
        long now = System.currentTimeMillis();
        if (reportingSince != 0 && now - reportingSince < REPORT_TIMEOUT) {
            return false;
        }
        reportingSince = now;
        return true;
    }

    /**
     * 9351 after a good upload, 4933 after a failed one: either way the upload has ended.
     */
    public synchronized void resetReportState(int state) {
        reportingSince = 0;
    }
}
