package com.bilibili.track.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of one upload: {"logs": [...]}.
 */
public class ReportModelList {
    private final List<ReportModel> logs = new ArrayList<>();

    public List<ReportModel> getLogs() {
        return logs;
    }
}
