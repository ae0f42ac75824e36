package com.obratix.android.utils;

/**
 * The server setting: the SDK server's base URL, from the system property "obratix.server" that the
 * game sets before it calls the SDK; init reads it again at ObraTix.initialize.
 */
public class SdkEnvironment {
    public static final String SERVER_SETTING = "obratix.server";
    public static String serverUrl = System.getProperty(SERVER_SETTING);

    public static void init() {
        serverUrl = System.getProperty(SERVER_SETTING);
    }
}
