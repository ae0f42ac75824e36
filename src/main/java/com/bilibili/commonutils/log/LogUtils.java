/*
 * Wraps android.util.Log so that a message is written only while isDebug is true, under a tag that
 * names the calling class and method. Every public method checks the flag first and returns at
 * once when it is off, so the stack walk in generateTag costs nothing in that case.
 */
package com.bilibili.commonutils.log;

import android.text.TextUtils;
import android.util.Log;

/**
 * com.bilibili.commonutils.log
 * 日志工具类，仅在调试模式下输出
 */
public class LogUtils {
    /**
     * 隐藏构造函数
     */
    private LogUtils() {
    }

    /**
     * Private and false here, so every logging method returns before doing any work unless this
     * value is changed inside the class.
     */
    private static boolean isDebug = false;
    /**
     * Public and mutable; setting it to null or empty drops the prefix and its colon from the
     * tags.
     */
    public static String customTagPrefix = "TrackSDK_Log";

    private static String generateTag() {
        // Index 0 is generateTag itself, index 1 the public logging method and index 2 the code
        // that called it. Calling generateTag through one more helper would name the wrong frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        // Keeps only the simple name after the last dot, so "com.example.Foo" becomes "Foo". A
        // name with no dot stays whole, because lastIndexOf gives -1. Nested classes keep their
        // "$", as in "Foo$Bar".
        className = className.substring(className.lastIndexOf(".") + 1);
        String tag = String.format("%s.%s", className, caller.getMethodName());
        // With the default prefix, a call from method load of com.example.Foo is tagged
        // "TrackSDK_Log:Foo.load".
        return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
    }

    public static void d(String content) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.d(tag, content);

    }

    public static void d(String content, Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.d(tag, content, tr);

    }

    public static void e(String content) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.e(tag, content);

    }

    public static void e(String content, Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.e(tag, content, tr);

    }

    public static void i(String content) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.i(tag, content);

    }

    public static void i(String content, Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.i(tag, content, tr);

    }

    public static void v(String content) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.v(tag, content);

    }

    public static void v(String content, Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.v(tag, content, tr);

    }

    public static void w(String content) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();

        Log.w(tag, content);
    }

    public static void w(String content, Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();

        Log.w(tag, content, tr);
    }

    /**
     * Logs only the throwable under the tag, with no message text.
     */
    public static void w(Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.w(tag, tr);
    }

    public static void wtf(String content) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.wtf(tag, content);

    }

    public static void wtf(String content, Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.wtf(tag, content, tr);

    }

    public static void wtf(Throwable tr) {
        if (!isDebug) {
            return;
        }
        final String tag = generateTag();
        Log.wtf(tag, tr);

    }
}
