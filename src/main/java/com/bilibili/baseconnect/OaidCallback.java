package com.bilibili.baseconnect;

/**
 * Receives the device's OAID asked for through BaseSDKConnectManager.getOaid.
 */
public interface OaidCallback {
    void callback(String oaid);
}
