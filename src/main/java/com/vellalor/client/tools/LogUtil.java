/*
 * Both methods check the BuildConfig flag on every call; showELog writes at error level and
 * showDLog at debug level.
 */
package com.vellalor.client.tools;

import android.util.Log;

import com.vellalor.client.BuildConfig;

/**
 * 日志：只在BuildConfig.LOG_DEBUG打开时输出
 */
public class LogUtil {
    public static void showELog(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void showDLog(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(tag, msg);
        }
    }
}
