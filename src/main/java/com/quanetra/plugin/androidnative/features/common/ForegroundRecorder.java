package com.quanetra.plugin.androidnative.features.common;

/**
 * Whether the app's activity is in front: set by BaseBonjour.onResume and onPause, read when a
 * local notification fires.
 */
public class ForegroundRecorder {
    public static boolean isForeground = false;
}
