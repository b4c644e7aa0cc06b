/*
 * Fetches the current Firebase Cloud Messaging token and passes it, tagged with push type fcm, to
 * ONotify.sendNotificationToken.
 */
package com.quanetra.plugin.oceanplaywith.google;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quanetra.plugin.oceansdk.ONotify;
import com.quanetra.plugin.oceansdk.OLog;

/**
 * Push token of Firebase Cloud Messaging, reported to Unity as NotifyPushToken.
 */
public class MessagingService {
    public static final String PUSH_TYPE = "fcm";

    public static void sendToken(Activity activity) {
        // Registering the listener with the activity ties it to that activity's lifecycle, so it
        // is dropped if the activity stops first.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(activity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // getResult throws when the task failed, so a failed fetch is only logged.
                try {
                    ONotify.sendNotificationToken(task.getResult(), PUSH_TYPE);
                } catch (Exception e) {
                    OLog.e("push token failed: " + e);
                }
            }
        });
    }
}
