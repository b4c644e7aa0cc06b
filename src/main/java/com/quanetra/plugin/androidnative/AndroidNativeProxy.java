/*
 * Turns a comma-separated permission list into one runtime permission request on the launcher
 * activity. The request is tagged with code 1001 so the result callback can tell it apart.
 */
package com.quanetra.plugin.androidnative;

import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quanetra.plugin.androidnative.utils.NativeUtility;

public class AndroidNativeProxy {
    public static final int PERMISSIONS_REQUEST_CODE = 1001;

    /**
     * permissionsList is comma-separated, e.g. "android.permission.CAMERA,android.permission.SEND_SMS".
     * The launcher activity gets the request result.
     */
    public static void startPermisionsRequestProxy(String permissionsList) {
        // Whitespace around commas is dropped, so "A , B" gives {"A", "B"}.
        String[] permissions = permissionsList.split("\\s*,\\s*");
        Log.d("AndroidNative", "request permissions: " + permissions.length);
        ActivityCompat.requestPermissions(NativeUtility.GetLauncherActivity(), permissions, PERMISSIONS_REQUEST_CODE);
    }
}
