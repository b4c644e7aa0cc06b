package com.quanetra.plugin.androidnative.utils;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The activity that the host set as current, and its application context; null before the host
 * has started.
 */
public class NativeUtility {

    public static Activity GetLauncherActivity() {
        return UnityPlayer.currentActivity;
    }

    public static Context GetApplicationContex() {
        Activity activity = GetLauncherActivity();
        return activity == null ? null : activity.getApplicationContext();
    }
}
