package com.bilibili.baseconnect;

public class BaseSDKConstant {
    /**
     * SharedPreferences key of the stored tracking switch.
     */
    public static final String TRACKOPEN = "track_open";
}
