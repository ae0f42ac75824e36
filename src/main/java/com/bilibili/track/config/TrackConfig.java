/*
 * Immutable set of upload rules kept as strings, so each reader parses a value when it uses it. A
 * value that is not numeric fails only at that point; TrackActions' timer catches such exceptions
 * and keeps running.
 */
package com.bilibili.track.config;

/**
 * Upload rules read by ReportTrackInfo and ReportTrackHelper. The no-arg constructor gives the
 * defaults the library runs with.
 */
public class TrackConfig {
    private final String batch_count;
    private final String local_factor;
    private final String log_level;
    private final String wifi_only;
    private final String log_enable;
    private final String local_max_count;

    public TrackConfig() {
        // Defaults in parameter order: batch_count 10, local_factor 2, log_level 1, wifi_only
        // false, log_enable true, local_max_count 1000.
        this("10", "2", "1", "false", "true", "1000");
    }

    public TrackConfig(String batch_count, String local_factor, String log_level, String wifi_only,
                       String log_enable, String local_max_count) {
        this.batch_count = batch_count;
        this.local_factor = local_factor;
        this.log_level = log_level;
        this.wifi_only = wifi_only;
        this.log_enable = log_enable;
        this.local_max_count = local_max_count;
    }

    public String getBatch_count() {
        return batch_count;
    }

    public String getLocal_factor() {
        return local_factor;
    }

    public String getLog_level() {
        return log_level;
    }

    public String getWifi_only() {
        return wifi_only;
    }

    public String getLog_enable() {
        return log_enable;
    }

    public String getLocal_max_count() {
        return local_max_count;
    }
}
