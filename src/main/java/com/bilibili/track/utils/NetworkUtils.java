/*
 * Classifies the device's current connection as one of the strings NULL, WIFI, 2G, 3G or 4G.
 * networkType first checks ACCESS_NETWORK_STATE through checkHasPermission. It then asks
 * ConnectivityManager whether the active link is Wi-Fi, and otherwise falls through to the
 * TelephonyManager radio type. Any exception inside networkType yields NULL instead of
 * propagating.
 */
package com.bilibili.track.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtils {

    /**
     * Looks up ContextCompat by reflection, first in the old support library and then in AndroidX,
     * so it works with either dependency without compiling against one. It returns false only when
     * checkSelfPermission actually runs and returns something other than PERMISSION_GRANTED.
     */
    public static boolean checkHasPermission(Context context, String permission) {
        Class<?> contextCompatCls = null;
        try {
            contextCompatCls = Class.forName("android.support.v4.content.ContextCompat");
        } catch (Exception ignored) {}

        if (contextCompatCls == null) {
            try {
                contextCompatCls = Class.forName("androidx.core.content.ContextCompat");
            } catch (Exception ignored) {}
        }

        // With neither ContextCompat class on the classpath, the permission is assumed granted.
        if (contextCompatCls == null) {
            return true;
        }
        int perm;
        try {
            // checkSelfPermission is static, which is why invoke below passes null as the
            // receiver.
            Method checkSelfPermissionMtd = contextCompatCls.getMethod("checkSelfPermission", Context.class, String.class);
            Object ret = checkSelfPermissionMtd.invoke(null, context, permission);
            // A missing method, an invocation failure or a non-Integer result lands in the catch
            // and also counts as granted.
            perm = (int) ret;
        } catch (Exception e) {
            return true;
        }
        return (perm == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 获取当前的网络类型
     * <p>需添加权限 {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />}</p>
     *
     * @param context 上下文
     * @return  网络类型
     *           NULL
     *           WIFI
     *           2G
     *           3G
     *           4G
     */
    public static String networkType(Context context) {
        try {
            // Without the permission it answers NULL before touching ConnectivityManager.
            if (!checkHasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                return "NULL";
            }
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null ConnectivityManager skips the Wi-Fi check entirely and goes straight to the
            // radio type lookup.
            if (manager != null) {
                // API 23 and above use Network and NetworkCapabilities; older versions use the
                // deprecated NetworkInfo path below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = manager.getActiveNetwork();
                    if (activeNetwork == null) {
                        return "NULL";
                    }

                    NetworkCapabilities actNw = manager.getNetworkCapabilities(activeNetwork);
                    // Null capabilities are not treated as offline; control falls through to the
                    // TelephonyManager lookup.
                    if (actNw != null) {
                        if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            //wifi
                            return "WIFI";
                        }
                        // These transports are not decided here. The answer comes from the
                        // cellular radio type, so ethernet or VPN reports whatever the radio
                        // reports, for example 4G when the radio is on LTE.
                        if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            //蜂窝、以太网或VPN，继续按移动网络类型判断
                        } else {
                            // Any other transport, for example Bluetooth, counts as no network.
                            return "NULL";
                        }
                    }
                } else {
                    //noinspection deprecation
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info == null || !info.isConnected()) {
                        // 当前无网络
                        return "NULL";
                    } else {
                        //noinspection deprecation
                        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // On older versions, WIFI needs both a connected active network and a
                        // Wi-Fi network that is connected or connecting; anything else goes to the
                        // radio lookup.
                        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
                            return "WIFI";
                        }
                    }
                }
            }
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "NULL";
            }
            // Only the listed radio types map to a generation. Anything else, including
            // NETWORK_TYPE_NR and NETWORK_TYPE_UNKNOWN, reaches default and returns NULL.
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS :
                case TelephonyManager.NETWORK_TYPE_EDGE :
                case TelephonyManager.NETWORK_TYPE_CDMA :
                case TelephonyManager.NETWORK_TYPE_1xRTT :
                case TelephonyManager.NETWORK_TYPE_IDEN :
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS :
                case TelephonyManager.NETWORK_TYPE_EVDO_0 :
                case TelephonyManager.NETWORK_TYPE_EVDO_A :
                case TelephonyManager.NETWORK_TYPE_HSDPA :
                case TelephonyManager.NETWORK_TYPE_HSUPA :
                case TelephonyManager.NETWORK_TYPE_HSPA :
                case TelephonyManager.NETWORK_TYPE_EVDO_B :
                case TelephonyManager.NETWORK_TYPE_EHRPD :
                case TelephonyManager.NETWORK_TYPE_HSPAP :
                    return "3G";
                // LTE is the only type reported as 4G.
                case TelephonyManager.NETWORK_TYPE_LTE :
                    return "4G";
                default:
                    return "NULL";
            }
        } catch (Exception e) {
            return "NULL";
        }
    }
}
