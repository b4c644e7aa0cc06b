/*
 * Static logger that writes to the Android log under one fixed tag. Each level method (v, d, i, w,
 * e, a) has a one-argument and a two-argument form, and all of them go through logCommon.
 * logCommon drops messages below the mutable threshold curLogLevel and, in detail mode, prefixes
 * the message with the calling class and method found on the stack.
 */
package com.quanetra.plugin.nativeutils;

import android.util.Log;

public class NLog {
    public static final String TAG = "OceanSdk";

    /**
     * Public and mutable threshold. It compares against the android.util.Log priorities (VERBOSE 2
     * up to ASSERT 7), so the DEBUG default drops only verbose messages, and setting it to
     * Log.WARN also drops debug and info messages.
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

    /**
     * Public, so it can be called directly with any priority value.
     */
    public static void logCommon(int logLevel, String msg, boolean detailMode) {
        // Works because the Log priority constants rise with severity; a message passes when its
        // level is at or above the threshold.
        if (logLevel >= NLog.curLogLevel) {
            if (detailMode) {
                msg = getDetailLog(msg);
            }
            switch (logLevel) {
                case Log.VERBOSE:
                    Log.v(NLog.TAG, msg);
                    break;
                case Log.DEBUG:
                    Log.d(NLog.TAG, msg);
                    break;
                case Log.INFO:
                    Log.i(NLog.TAG, msg);
                    break;
                case Log.WARN:
                    Log.w(NLog.TAG, msg);
                    break;
                case Log.ERROR:
                    Log.e(NLog.TAG, msg);
                    break;
                case Log.ASSERT:
                    Log.wtf(NLog.TAG, msg);
                    break;
                // Reached only by a direct logCommon call with a value outside the six known
                // priorities that still passes the threshold.
                default:
                    Log.w(NLog.TAG, msg);
                    break;
            }
        }
    }

    protected static String getDetailLog(String msg) {
        // Frame 0 is this method, frame 1 is logCommon and frame 2 the level method, so index 3 is
        // whoever called the level method.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[3];
        // Turns, for example, "started" into "com.example.Foo.bar(): started". When logCommon is
        // called directly instead of through a level method, frame 3 is one frame further up, so
        // the name reported is the caller's caller.
        msg = caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;

        return msg;
    }
}
