/*
 * Two helpers that act on an activity. The first is an exit confirmation dialog whose positive
 * button finishes the activities of the task affinity and then kills the process. The second opens
 * the app's notification settings, choosing the screen by API level.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {

    //退出确认框: 确定后结束应用
    public static void showExitConfirm(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Activities are finished before killProcess with myPid ends this app's
                        // own process.
                        activity.finishAffinity();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), null)
                .show();
    }

    /**
     * Opens this app's notification settings (the app details screen below API 26). newTask starts
     * the screen in a task of its own.
     */
    public static void showNotificationSetting(Activity activity, boolean newTask) {
        Intent intent;
        // From API 26 the settings screen takes the package as an extra. Earlier versions get the
        // app details screen addressed by a uri such as package:com.example.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }
}
