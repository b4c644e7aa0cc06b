/*
 * Builds and posts a local notification from the extras of the broadcast it receives. The
 * broadcast is dropped when the activity is in front and the sender asked not to show it then.
 * Otherwise the receiver makes a launch intent carrying the user info and creates a channel keyed
 * by sound and vibration. It then fills a builder with title, text, icons, picture, color and
 * sound. An optional wake lock keeps the CPU awake for the given milliseconds, and the
 * notification is posted under ID_KEY, so a later post with the same id replaces it.
 */
package com.quanetra.plugin.androidnative.features.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quanetra.plugin.androidnative.features.common.ForegroundRecorder;

/**
 * Alarm target of LocalNotificationService: reads back the extras it set and posts the
 * notification. Tapping it opens the launcher activity with APP_ACTIVATED_BY_NOTIFICATOIN and
 * NOTIFICATION_USER_INFO.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    /**
     * Base of every channel id. Suffixes for sound and vibration are appended to it.
     */
    public static final String CHANNEL_ID = "local_notifications";
    /**
     * No delay, then vibrate for 300 ms.
     */
    private static final long[] VIBRATE_PATTERN = {0, 300};

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing SHOW_IF_APP_FOREGROUND extra counts as true. The notification is skipped only
        // when the sender set it false while ForegroundRecorder says the app is in front.
        if (ForegroundRecorder.isForeground && !intent.getBooleanExtra("SHOW_IF_APP_FOREGROUND", true)) {
            Log.d("AndroidNative", "LocalNotificationReceiver - app in front, not shown");
            return;
        }
        // The id is also the PendingIntent request code, so each id gets its own content intent.
        // With FLAG_UPDATE_CURRENT, a repeat of the same id refreshes its extras.
        int id = intent.getIntExtra("ID_KEY", 0);
        String packageName = context.getPackageName();

        Intent open = context.getPackageManager().getLaunchIntentForPackage(packageName);
        open.putExtra("APP_ACTIVATED_BY_NOTIFICATOIN", true);
        open.putExtra("NOTIFICATION_USER_INFO", intent.getStringExtra("USER_INFO"));
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT);

        String sound = intent.getStringExtra("SOUND_NAME");
        Uri soundUri = TextUtils.isEmpty(sound) ? null : Uri.parse("android.resource://" + packageName + "/raw/" + sound);
        boolean vibrate = intent.getBooleanExtra("VIBRATION", false);
        // A channel's sound and vibration are fixed once it exists, so each pair gets its own channel.
        String channelId = CHANNEL_ID + (soundUri != null ? "_" + sound : "") + (vibrate ? "_vibrate" : "");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Below that, the builder's own sound and vibration
        // settings are what apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            if (soundUri != null) {
                channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            channel.enableVibration(vibrate);
            if (vibrate) {
                channel.setVibrationPattern(VIBRATE_PATTERN);
            }
            manager.createNotificationChannel(channel);
        }
        // drawable gives 0 for an unknown or empty name. The system info icon then fills in, so
        // the builder always has a small icon.
        int icon = drawable(context, intent.getStringExtra("ICON_NAME"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(intent.getStringExtra("TITILE_KEY"))
                .setContentText(intent.getStringExtra("MESSAGE_KEY"))
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Sound and vibration are also set on the builder, and these take effect on devices below
        // API 26 where no channel exists.
        if (soundUri != null) {
            builder.setSound(soundUri);
        }
        if (vibrate) {
            builder.setVibrate(VIBRATE_PATTERN);
        }
        int largeIcon = drawable(context, intent.getStringExtra("LARGE_ICON"));
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        int bigPicture = drawable(context, intent.getStringExtra("BIG_PICTURE"));
        if (bigPicture != 0) {
            // A big picture switches the style to BigPictureStyle, so the image shows when the
            // notification is expanded.
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(BitmapFactory.decodeResource(context.getResources(), bigPicture)));
        }
        String color = intent.getStringExtra("COLOR");
        if (!TextUtils.isEmpty(color)) {
            try {
                // Color.parseColor takes forms like "#FF8800". An unparsable value only logs a
                // warning and leaves the color unset.
                builder.setColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                Log.w("AndroidNative", "bad notification color: " + color);
            }
        }
        int wakeLockTime = intent.getIntExtra("WAKE_LOCK_TIME", 0);
        if (wakeLockTime > 0) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Acquiring with a timeout releases the wake lock by itself after wakeLockTime
            // milliseconds. A value of 0 or less skips the wake lock.
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AndroidNative:notification").acquire(wakeLockTime);
        }
        NotificationManagerCompat.from(context).notify(id, builder.build());
        Log.d("AndroidNative", "Local Notification shown with id: " + id);
    }

    /**
     * Looks up a drawable resource by name in the app's own package. A null, empty or unknown name
     * gives 0.
     */
    private static int drawable(Context context, String name) {
        return TextUtils.isEmpty(name) ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
