/*
 * Static helpers that Request uses to build OkHttp calls. They copy headers onto a builder, check
 * a URL, build a form body from parameters, classify status codes, and post runnables through the
 * delivery object held by HttpClientUtils.
 */
package com.base.track.http;

import android.net.Uri;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

class HttpUtils {
    public static okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        // A null or empty map leaves the builder unchanged, so any headers it already holds are
        // kept.
        if (headers == null || headers.isEmpty()) return builder;
        Headers.Builder headerBuilder = new Headers.Builder();
        for (String key : headers.keySet()) {
            String value = headers.get(key);
            if (!TextUtils.isEmpty(value)) headerBuilder.add(key, value);
        }
        // builder.headers replaces all headers set earlier on this builder with the new set, and
        // entries whose value is null or empty are left out.
        return builder.headers(headerBuilder.build());
    }

    /**
     * 检查地址合法性
     */
    public static Exception checkUrl(String url) {
        // The problem is returned as a value instead of being thrown; null means the URL parsed.
        Exception exception;
        if (url == null || TextUtils.isEmpty(url)) {
            exception = new NullPointerException("url == null");
            return exception;
        } else {
            if (url.regionMatches(true, 0, "ws:", 0, 3)) {
                url = "http:" + url.substring(3);
            } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
                url = "https:" + url.substring(4);
            }
            HttpUrl parsed = HttpUrl.parse(url);
            if (parsed == null)
                return new IllegalArgumentException("unexpected url: " + url);
            return null;
        }
    }

    /**
     * 组装请求的body
     */
    public static RequestBody generateRequestBody(Map<String, Object> params, boolean isCollect) {
        FormBody.Builder builder = new FormBody.Builder();

        if (params == null || params.isEmpty()) return builder.build();

        for (String key : params.keySet()) {
            // With isCollect false, each value is percent-encoded by Uri.encode before addEncoded,
            // which treats its input as already encoded. With isCollect true, the raw
            // String.valueOf text is sent, so the caller must supply encoded values. A null value
            // becomes the text "null".
            builder.addEncoded(key, isCollect ? String.valueOf(params.get(key)) : Uri.encode(String.valueOf(params.get(key))));
        }
        return builder.build();
    }

    /**
     * 检查请求结果
     */
    public static boolean httpOk(int httpCode) {
        // Only 2xx codes pass, and 204 and 205 are excluded: 200 and 201 return true, while 204
        // and 302 return false.
        return httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE
                && httpCode != HttpURLConnection.HTTP_NO_CONTENT
                && httpCode != HttpURLConnection.HTTP_RESET;
    }

    /**
     * 交给 delivery 执行 post(runnable)
     */
    public static void runOnUiThread(Runnable runnable) {
        HttpClientUtils.getInstance().getDelivery().post(runnable);
    }

}
