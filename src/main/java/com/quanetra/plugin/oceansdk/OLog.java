/*
 * Sends SDK messages to Android logcat under one fixed tag, dropping any whose level is below a
 * shared minimum. Each level method comes in two forms, the shorter passing detailMode false, and
 * all of them hand off to logCommon. logCommon filters by level, optionally prefixes the calling
 * class and method, and picks the matching android.util.Log call.
 */
package com.quanetra.plugin.oceansdk;

import android.util.Log;

/**
 *
 * logCat 打印调试信息
 */
public class OLog {

    public static final String TAG = "OceanSdk";

    /**
     * Public and static, so changing it affects every later call in the process. With the default
     * DEBUG, v calls are dropped and all higher levels are logged.
     */
    public static int curLogLevel = Log.DEBUG;

    public static void v(String msg, boolean detailMode) {
        logCommon(Log.VERBOSE, msg, detailMode);
    }

    public static void v(String msg) {
        logCommon(Log.VERBOSE, msg, false);
    }

    public static void d(String msg, boolean detailMode) {
        logCommon(Log.DEBUG, msg, detailMode);
    }

    public static void d(String msg) {
        logCommon(Log.DEBUG, msg, false);
    }

    public static void i(String msg, boolean detailMode) {
        logCommon(Log.INFO, msg, detailMode);
    }

    public static void i(String msg) {
        logCommon(Log.INFO, msg, false);
    }

    public static void w(String msg, boolean detailMode) {
        logCommon(Log.WARN, msg, detailMode);
    }

    public static void w(String msg) {
        logCommon(Log.WARN, msg, false);
    }

    public static void e(String msg, boolean detailMode) {
        logCommon(Log.ERROR, msg, detailMode);
    }

    public static void e(String msg) {
        logCommon(Log.ERROR, msg, false);
    }

    public static void a(String msg, boolean detailMode) {
        logCommon(Log.ASSERT, msg, detailMode);
    }

    public static void a(String msg) {
        logCommon(Log.ASSERT, msg, false);
    }

    public static void logCommon(int logLevel, String msg, boolean detailMode) {
        // Android level constants rise with severity, so with curLogLevel at WARN only w, e and a
        // messages pass.
        if (logLevel >= curLogLevel) {
            if (detailMode) {
                // 添加打印堆栈信息
                msg = getDetailLog(msg);
            }
            switch (logLevel) {
                case Log.VERBOSE:
                    Log.v(TAG, msg);
                    break;
                case Log.DEBUG:
                    Log.d(TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(TAG, msg);
                    break;
                case Log.WARN:
                    Log.w(TAG, msg);
                    break;
                case Log.ERROR:
                    Log.e(TAG, msg);
                    break;
                case Log.ASSERT:
                    Log.wtf(TAG, msg);
                    break;
                // A level that passes the filter but matches none of the six constants, such as a
                // number above ASSERT, is still written, at warn level.
                default:
                    Log.w(TAG, msg);
            }
        }
    }

    /**
     * 获取添加堆信息的调试日志
     */
    protected static String getDetailLog(String msg) {
        // 打印堆栈信息
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[3];
        // The frame index is fixed at three from this method (logCommon, then the level method),
        // so changing the calls that lead through logCommon changes which method is named.
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
    }
}
