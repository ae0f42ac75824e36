/*
 * Manages the tracking id stored in Track.track_id. A new id resets both Track sequence counters
 * to zero.
 */
package com.bilibili.track.utils;

import android.text.TextUtils;

import com.bilibili.track.Track;

import java.util.UUID;

public class TrackidUtils {

    public static void buildTrackId() {
        Track.forceSn.set(0);
        Track.unForceSn.set(0);
        Track.track_id = UUID.randomUUID().toString();
    }

    /**
     * When no id is set, each call returns a different random UUID without storing it.
     */
    public static String getTrackId() {
        if (!TextUtils.isEmpty(Track.track_id)) {
            return Track.track_id;
        }
        return UUID.randomUUID().toString();
    }

}
