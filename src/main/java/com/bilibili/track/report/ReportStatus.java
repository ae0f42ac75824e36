package com.bilibili.track.report;

/**
 * How an upload ended.
 */
public interface ReportStatus {
    void reportSuccess();

    void reportFailure();
}
