package com.bilibili.track.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs an upload: the lowercase hex SHA-256 of its body, checked by the log collector.
 */
public class SingUtils {

    public static String signAlgorithm(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
