/*
 * Sends one form-encoded POST and returns the reply body as text. postForm joins each map entry as
 * key=value with '&' in the map's iteration order, then writes the body. For statuses below 400 it
 * reads the input stream, otherwise the error stream. The finally block disconnects in every case,
 * and connecting and reading each wait at most ten seconds.
 */
package com.bilibili.commonutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form-encoded POST shared by the tracking library and the game SDK.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 10000;

    private HttpUtils() {
    }

    /**
     * Returns the answer's body whatever its status; throws when there is no answer.
     */
    public static String postForm(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are URL-encoded in UTF-8, and a null value is sent as empty. For
            // example, a="x y" and b=null give a=x+y&b=.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            // getErrorStream can return null when there is no body. The loop's null check then
            // yields an empty string rather than failing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                answer.write(buffer, 0, n);
            }
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
