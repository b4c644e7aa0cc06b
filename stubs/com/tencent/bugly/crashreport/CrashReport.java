// Stand-in for the Bugly crash reporter (its server is not on these machines): it logs each
// reported exception once initCrashReport has started it.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static final String TAG = "CrashReport";
    private static String appId;

    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
        Log.i(TAG, "initCrashReport " + id + " debug=" + debug);
    }

    public static void postCatchedException(Throwable thrown) {
        if (appId == null) {
            Log.w(TAG, "not initialized, dropped " + thrown);
            return;
        }
        Log.i(TAG, "postCatchedException [" + appId + "] " + thrown.getMessage());
    }
}
