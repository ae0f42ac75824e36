package com.obratix.android.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.obratix.android.SdkLoader;
import com.obratix.android.buvid.BuvidInfo;
import com.obratix.android.utils.udid.UdidManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The game's settings for this process, set by ObraTix.initialize, notifyZone and the init config.
 */
public class GameConfig {
    /**
     * The game code; the appId argument of initialize is the merchant id.
     */
    public static String appId;
    public static String merchantId;
    public static String serverId;
    public static String serverName;
    public static String notifyZone;
    public static String role;
    public static String platform;
    public static String channel;
    public static String sdkVersion;
    public static String sdkType;
    /**
     * buvid|udid|brand|model.
     */
    public static String sdkDeviceId;
    /**
     * The init config's data-collection settings.
     */
    public static JSONObject dcConfig;

    public static void init(Activity activity, String appId, String gameCode, String serverId, String channelId,
                            String sdkName, String sdkVersion, boolean isBili, String version) {
        GameConfig.merchantId = appId;
        GameConfig.appId = gameCode;
        GameConfig.serverId = serverId;
        GameConfig.channel = channelId;
        GameConfig.sdkVersion = sdkVersion;
        GameConfig.platform = SdkLoader.constants.getPLATFORM();
        GameConfig.sdkType = SdkLoader.constants.getTYPE();
        GameConfig.sdkDeviceId = BuvidInfo.getInstance(activity).deviceId + "|" + UdidManager.udid + "|"
                + Build.BRAND + "|" + Build.MODEL;
    }

    /**
     * An asset's text, or "" when the game ships no such asset.
     */
    public static String readFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            return "";
        }
    }
}
