/*
 * Maps the SDK's own error codes to the fixed message texts shown with them.
 */
package com.obratix.android;

/**
 * The messages of the error codes the SDK itself sends.
 */
public class ErrorMessages {

    public static String getMessage(int code) {
        switch (code) {
            case 2001:
                return "服务器无响应或返回的数据无法解析";
            case 2002:
                return "网络未连接，请先连接到互联网";
            case 7001:
                return "用户未同意协议";
            case 7002:
                return "用户取消了人机验证";
            case 8001:
                return "请先调用notifyZone设置区服";
            // Any code not listed above gets the generic fallback text, so a new code needs its
            // own case here.
            default:
                return "未知错误";
        }
    }
}
