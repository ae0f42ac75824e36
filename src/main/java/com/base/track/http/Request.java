/*
 * Describes one form POST: a URL plus headers and parameters collected through chained setters, or
 * an explicit RequestBody that takes the place of the parameters. execute checks the URL and
 * builds an OkHttp request. It then derives a client from the shared HttpConfig client, applies
 * this request's timeout, and enqueues the call. Failures and non-success codes reach the Callback
 * through HttpUtils.runOnUiThread, while a success calls onSuccess directly on OkHttp's callback
 * thread.
 */
package com.base.track.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 请求实例
 */
public class Request {
    private String url;
    private Map<String, Object> mParams = new HashMap<>();
    private Map<String, String> mHeaders = new HashMap<>();
    /**
     * When this is set, it is posted as is and mParams is ignored.
     */
    private transient RequestBody requestBody;
    /**
     * Timeout in seconds, applied separately to connect, read and write, so a whole call can take
     * longer than this value.
     */
    private transient long customTimeout = 5L;

    public Request(String url) {
        this.url = url;
    }

    private okhttp3.Request generateRequest(RequestBody body) {
        return HttpUtils.appendHeaders(new okhttp3.Request.Builder(), this.mHeaders).post(body).url(this.url).build();
    }

    private RequestBody generateRequestBody() {
        return this.requestBody != null ? requestBody : HttpUtils.generateRequestBody(this.mParams, false);
    }

    public void execute(final Callback callback) {
        // An empty or unparsable URL returns at once, and the callback is never invoked.
        if (HttpUtils.checkUrl(this.url)!= null) {
            return;
        }

        final okhttp3.Request request = this.generateRequest(this.generateRequestBody());

        // newBuilder shares the base client's connection pool and dispatcher, so building a client
        // for each request with its own timeouts stays cheap.
        OkHttpClient client = HttpConfig.getInstance().getHttpClient().newBuilder()
                .connectTimeout(this.customTimeout, TimeUnit.SECONDS)
                .readTimeout(this.customTimeout, TimeUnit.SECONDS)
                .writeTimeout(this.customTimeout, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final Runnable genericError = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Exception("IOException"));
                    }
                };
                final Runnable originalError = new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                };
                // The original IOException is passed on only when its message contains "canceled"
                // in any case. Every other failure is replaced by a new Exception with the message
                // "IOException".
                HttpUtils.runOnUiThread(!TextUtils.isEmpty(e.getMessage()) && e.getMessage().toLowerCase().contains("canceled") ? originalError : genericError);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is converted before the status check, so convertResponse also runs
                    // for error responses. If it throws or returns null, the catch below reports
                    // "unknown exception".
                    final String resultBody = callback.convertResponse(response).toString();

                    final int httpCode = response.code();
                    if (HttpUtils.httpOk(httpCode)) {
                        // Success is delivered on OkHttp's thread, whereas every error path in
                        // this method and in onFailure goes through the delivery handler.
                        callback.onSuccess(resultBody);
                        return;
                    }
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, a 404 response produces the message "http state error:
                            // 404".
                            callback.onError(new Exception("http state error: " + httpCode));
                        }
                    });
                } catch (Throwable throwable) {
                    HttpUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new Exception("unknown exception"));
                        }
                    });
                }
            }
        });
    }

    /**
     * 移除全部的header
     */
    public Request removeAllHeaders() {
        this.mHeaders.clear();
        return this;
    }

    /**
     * 移除全部的参数
     */
    public Request removeAllParams() {
        this.mParams.clear();
        return this;
    }

    /**
     * 移除Header
     */
    public Request removeHeader(String key) {
        this.mHeaders.remove(key);
        return this;
    }

    /**
     * 移除参数
     */
    public Request removeParams(String key) {
        this.mParams.remove(key);
        return this;
    }

    /**
     * 设置Header
     */
    public Request setHeaders(String key, String value) {
        this.mHeaders.put(key, value);
        return this;
    }

    /**
     * 设置Header
     */
    public Request setHeaders(Map<String, String> headers) {
        // Keys already present are overwritten by the incoming map's values.
        this.mHeaders.putAll(headers);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(String key, Boolean value) {
        this.mParams.put(key, value);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(String key, Double value) {
        this.mParams.put(key, value);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(String key, Float value) {
        this.mParams.put(key, value);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(String key, Integer value) {
        this.mParams.put(key, value);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(String key, Long value) {
        this.mParams.put(key, value);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(String key, String value) {
        this.mParams.put(key, value);
        return this;
    }

    /**
     * 设置参数
     */
    public Request setParams(Map<String, Object> params) {
        // Values keep their boxed type here and are turned into text by String.valueOf only when
        // the form body is built.
        this.mParams.putAll(params);
        return this;
    }

    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * 设置超时时间 单位s
     */
    public Request setTimeout(long timeout) {
        // The value is read when execute builds the client, so it must be set before execute is
        // called.
        this.customTimeout = timeout;
        return this;
    }

}
