package com.bilibili.track.report;

import com.bilibili.track.config.TrackConfig;
import com.bilibili.track.storage.database.BaseBean;

/**
 * The three uploads: the backlog at start, the backlog on each timer tick, and a focus row at once.
 */
public interface ReportTrack {
    void reportInitInfo(TrackConfig trackConfig);

    void reportTimerInfo(TrackConfig trackConfig);

    void reportQuickInfo(BaseBean baseBean);
}
