/*
 * Schedules a local notification in two ways at once: it appends the notification's parameters as
 * a JSON object to an array kept in default shared preferences under "notifications_cache", and it
 * arms an AlarmManager wake-up alarm whose broadcast to LocalNotificationReceiver carries the same
 * values as intent extras. Both public entry points only choose a Context and hand every argument
 * to the Context overload. That overload always caches first, then builds the intent and sets
 * either a one-shot or a repeating alarm. The notification id is used as the PendingIntent request
 * code, so it decides which alarms replace each other, while the cache gains one entry per call
 * whatever the id.
 */
package com.quanetra.plugin.androidnative.features.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.quanetra.plugin.androidnative.utils.NativeUtility;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationService extends JobIntentService {

    /**
     * Takes the Context from NativeUtility.GetApplicationContex(); if that returns null, the
     * overload below returns before caching or scheduling anything.
     */
    public static void sendNotification(String title, String message, int seconds_delay, int id, String icon, String sound,
            boolean vibration,
            boolean showIfAppForeground, boolean repeating, int repeat_delay,
            String largeIconName, String bigPictureName,
            String color, int wake_lock_time, String userInfo) {
        sendNotification(NativeUtility.GetApplicationContex(), title, message, seconds_delay, id, icon, sound, vibration, showIfAppForeground,
                repeating, repeat_delay, largeIconName,
                bigPictureName, color, wake_lock_time, userInfo);
    }
    /**
     * Same as the overload above, but uses the Context the caller passes in instead of asking
     * NativeUtility for one.
     */
    public static void sendNotificationFromService(Context context, String title, String message, int seconds_delay, int id, String icon, String sound,
            boolean vibration,
            boolean showIfAppForeground, boolean repeating, int repeat_delay,
            String largeIconName, String bigPictureName,
            String color, int wake_lock_time, String userInfo) {
        sendNotification(context, title, message, seconds_delay, id, icon, sound, vibration, showIfAppForeground,
                repeating, repeat_delay, largeIconName,
                bigPictureName, color, wake_lock_time, userInfo);
    }

    /**
     * Caches the notification, packs every argument into the broadcast intent, and registers the
     * alarm for now plus seconds_delay.
     */
    public static void sendNotification(Context context, String title, String message, int seconds_delay, int id, String icon, String sound,
                                         boolean vibration,
                                         boolean showIfAppForeground, boolean repeating, int repeat_delay,
                                         String largeIconName, String bigPictureName,
                                         String color, int wake_lock_time, String userInfo) {
        // With no Context, nothing is cached and no alarm is set, and the caller gets no sign of
        // it.
        if (context == null) return;
        Log.d("AndroidNative","LocalNotificationService - send notification");

        // The cache entry is written before the alarm is set, so it stays stored even if an
        // exception is thrown while setting the alarm.
        CacheNotification(context, title, message, seconds_delay, id, icon, sound, vibration, showIfAppForeground, repeating, repeat_delay, largeIconName,
                bigPictureName, color, wake_lock_time, userInfo);

        Intent my_intent = new Intent(context, LocalNotificationReceiver.class);

        // These extra keys are the same strings used as JSON keys in CacheNotification, so a
        // cached entry and an alarm's extras use one naming.
        my_intent.putExtra("TITILE_KEY", title);
        my_intent.putExtra("MESSAGE_KEY", message);
        my_intent.putExtra("ID_KEY", id);
        my_intent.putExtra("ICON_NAME", icon);
        my_intent.putExtra("SOUND_NAME", sound);
        my_intent.putExtra("VIBRATION", vibration);
        my_intent.putExtra("SHOW_IF_APP_FOREGROUND", showIfAppForeground);
        my_intent.putExtra("REPEATING_KEY", repeating);
        my_intent.putExtra("REPEAT_DELAY_KEY", repeat_delay);
        my_intent.putExtra("LARGE_ICON", largeIconName);
        my_intent.putExtra("BIG_PICTURE", bigPictureName);
        my_intent.putExtra("COLOR", color);
        my_intent.putExtra("WAKE_LOCK_TIME", wake_lock_time);
        my_intent.putExtra("USER_INFO", userInfo);

        // The trigger time is the current wall-clock time plus seconds_delay. For example, 60
        // fires one minute from now, and a delay of zero or less gives a time that has already
        // passed, which AlarmManager fires at once.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds_delay);

        // The id is the request code. A second call with the same id matches this PendingIntent,
        // FLAG_UPDATE_CURRENT replaces its extras, and the new alarm replaces the old one.
        // Different ids give independent alarms.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (repeating) {
            // repeat_delay is in seconds and becomes milliseconds here, so 3600 gives 3,600,000.
            // The multiplication is long, so delays past 2,147,483 seconds do not overflow.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat_delay * 1000L, alarmIntent);
        } else {
            // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm
            // fires.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }

        Log.d("AndroidNative","Local Notification was set with id: " + id);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AndroidNative","LocalNotificationService Started");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads the stored JSON array, appends one object holding every argument plus the time of
     * scheduling, and writes the whole array back. If the stored string cannot be parsed, the
     * array stays null and nothing is written, so the unreadable value remains and this
     * notification is not cached.
     */
    private static void CacheNotification(Context context, String title, String message, int seconds_delay, int id, String icon, String sound,
                                          boolean vibration,
                                          boolean showIfAppForeground, boolean repeating, int repeat_delay,
                                          String largeIconName, String bigPictureName,
                                          String color, int wake_lock_time, String userInfo) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields "", which takes the else branch and starts a new, empty array.
        String jsonStringCache = sharedPrefs.getString("notifications_cache","");
        JSONArray  notificationsArray = null;
        if(!jsonStringCache.isEmpty()) {
            try {
                notificationsArray = new JSONArray(jsonStringCache);
            } catch (JSONException e) {
                Log.w("AndroidNative",e.getMessage());
            }
        }else{
            notificationsArray = new JSONArray();
        }

        if(notificationsArray!=null) {
            JSONObject notificationObj = new JSONObject();
            try {
                notificationObj.put("TITILE_KEY",title);
                notificationObj.put("MESSAGE_KEY",message);
                notificationObj.put("SECONDS_DELAY",seconds_delay);
                notificationObj.put("ID_KEY",id);
                notificationObj.put("ICON_NAME",icon);
                notificationObj.put("SOUND_NAME",sound);
                notificationObj.put("VIBRATION",vibration);
                notificationObj.put("SHOW_IF_APP_FOREGROUND",showIfAppForeground);
                notificationObj.put("REPEATING_KEY",repeating);
                notificationObj.put("REPEAT_DELAY_KEY",repeat_delay);
                notificationObj.put("LARGE_ICON",largeIconName);
                notificationObj.put("BIG_PICTURE",bigPictureName);
                notificationObj.put("COLOR",color);
                notificationObj.put("WAKE_LOCK_TIME",wake_lock_time);
                notificationObj.put("USER_INFO",userInfo);

                // Epoch seconds truncated to int. SCHEDULE_TIME plus SECONDS_DELAY gives the first
                // fire time: 1,700,000,000 with a delay of 60 gives 1,700,000,060. This is read a
                // little before the Calendar in sendNotification, so the two can differ by a few
                // milliseconds.
                int currentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

                Log.d("AndroidNative","Current schedule time (in seconds): " + currentTime);

                notificationObj.put("SCHEDULE_TIME", currentTime);

                notificationsArray.put(notificationObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("AndroidNative","Scheduled Local Notifications collection:\n" + notificationsArray.toString());

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("notifications_cache",notificationsArray.toString());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }
}
