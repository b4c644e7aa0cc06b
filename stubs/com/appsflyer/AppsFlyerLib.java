// Stand-in for the AppsFlyer SDK (its attribution server is not on these machines): it logs the
// key, the device id and each event with its values once tracking has started.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    public static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private boolean tracking;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        Log.i(TAG, "init " + key);
        return this;
    }

    public void setAndroidIdData(String androidId) {
        Log.i(TAG, "androidId " + androidId);
    }

    public void startTracking(Application application) {
        tracking = devKey != null;
        Log.i(TAG, "startTracking " + tracking);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!tracking) {
            Log.w(TAG, "not tracking, dropped " + eventName);
            return;
        }
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
