/*
 * Static helpers for Android runtime permissions. Two of them query the current state through
 * ActivityCompat, and the third passes the requested permissions as one raw string to
 * AndroidNativeProxy, which performs the request.
 */
package com.quanetra.plugin.androidnative.features.permissions;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.quanetra.plugin.androidnative.AndroidNativeProxy;
import com.quanetra.plugin.androidnative.utils.NativeUtility;

@TargetApi(23)
public class PermissionsManager {

    public static boolean checkForPermission(String _permission) {
        // Checks against the application context, so it needs no running activity.
        int permissionState = ActivityCompat.checkSelfPermission(NativeUtility.GetApplicationContex(), _permission);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(String _permission) {
        // The rationale query needs an Activity, so it uses the launcher activity from
        // NativeUtility.
        return ActivityCompat.shouldShowRequestPermissionRationale(NativeUtility.GetLauncherActivity(), _permission);

    }

    public static void requestPermissions(String permissionsList) {
        Log.d("AndroidNative","permissionsList: " + permissionsList);
        // The string is forwarded without being parsed; its format is up to the proxy.
        AndroidNativeProxy.startPermisionsRequestProxy(permissionsList);
    }

}
