/*
 * Holder for one log with setters only, so its fields are read back only through serialization.
 */
package com.bilibili.track.model;

import java.util.Map;

/**
 * One log of an upload, serialized field by field.
 */
public class ReportModel {
    private String level;
    private String log_id;
    private String trace_id;
    private String ts;
    private Map<String, String> kvs;

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    /**
     * Stores the map reference it is given, not a copy, so later changes to that map show up in
     * this log.
     */
    public void setKvs(Map<String, String> kvs) {
        this.kvs = kvs;
    }
}
