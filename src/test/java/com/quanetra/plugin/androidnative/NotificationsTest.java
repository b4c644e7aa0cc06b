/*
 * Tests local notifications end to end on a started MainActivity.
 * LocalNotificationService.sendNotification schedules an alarm and caches the notification. fire
 * passes the alarm's saved broadcast to LocalNotificationReceiver, and the posted notification and
 * its channel are checked through Robolectric shadows. Further tests cover the foreground rule and
 * long repeat intervals. The last one checks that a launch from a notification reports its user
 * info as NotifyReceivePush.
 */
package com.quanetra.plugin.androidnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;
import com.quanetra.plugin.androidnative.features.common.ForegroundRecorder;
import com.quanetra.plugin.androidnative.features.notifications.LocalNotificationReceiver;
import com.quanetra.plugin.androidnative.features.notifications.LocalNotificationService;
import com.quanetra.plugin.oceanplaywith.MainActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends HostTest {
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void services() {
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void send(int id, boolean showIfAppForeground, boolean repeating, int repeatDelay) {
        // All calls share fixed arguments such as "chime", "#FF8800" and the user info
        // {"reward":"gems"}. Only the id, the foreground flag, the repeating flag and the repeat
        // delay vary.
        LocalNotificationService.sendNotification("Energy full", "Come back and play", 60, id, "flow", "chime", true,
                showIfAppForeground, repeating, repeatDelay, "flow", "", "#FF8800", 0, "{\"reward\":\"gems\"}");
    }

    /** Fires the alarm as the system would: its broadcast reaches the receiver. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's PendingIntent keeps the broadcast intent it was made from, extras included.
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new LocalNotificationReceiver().onReceive(activity.getApplicationContext(), broadcast);
    }

    @Test
    public void notificationIsScheduledCachedPostedAndOpensTheGame() throws Exception {
        send(7, false, false, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger time is only checked to lie more than 50,000 ms ahead, which leaves room for
        // time spent in the test.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
        // The cache is a JSON array stored under notifications_cache in the default shared
        // preferences. The newest entry is last.
        JSONArray cache = new JSONArray(PreferenceManager.getDefaultSharedPreferences(activity).getString("notifications_cache", ""));
        assertEquals(7, cache.getJSONObject(cache.length() - 1).getInt("ID_KEY"));

        // Pausing puts the app in the background for the receiver, so id 7 is posted even though
        // its foreground flag is false.
        controller.pause();
        fire(alarm);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Energy full", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back and play", shadowOf(shown).getContentText().toString());
        NotificationChannel channel = notifications.getNotificationChannel(shown.getChannelId());
        assertTrue(channel.shouldVibrate());
        // Sound and vibration are checked on the channel because that is where they take effect
        // from API 26.
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/raw/chime"), channel.getSound());

        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The saved content intent is delivered to the resumed activity as a new intent. Its user
        // info must then reach Unity as NotifyReceivePush.
        controller.resume().newIntent(open);
        assertEquals("gems", Host.last("NotifyReceivePush").getString("reward"));
    }

    @Test
    public void notificationIsNotShownInFrontUnlessAsked() {
        // HostTest left the activity resumed, so the app counts as in front.
        assertTrue(ForegroundRecorder.isForeground);
        send(8, false, false, 0);
        fire(shadowOf(alarms).getNextScheduledAlarm());
        // Id 8, with the flag false, is dropped in front. Id 9, with the flag true, is posted.
        assertNull(shadowOf(notifications).getNotification(8));
        send(9, true, false, 0);
        fire(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Energy full", shadowOf(shadowOf(notifications).getNotification(9)).getContentTitle().toString());
    }

    @Test
    public void repeatingAlarmKeepsLongIntervals() {
        send(10, true, true, 3000000);
        // A repeat delay of 3,000,000 gives an interval of 3,000,000,000 ms. That exceeds
        // Integer.MAX_VALUE (2,147,483,647), so the expected value holds only if the interval is
        // computed in long arithmetic.
        assertEquals(3000000000L, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void startFromANotificationSendsItsUserInfo() throws Exception {
        // Restarts the activity carrying the two extras the receiver puts on its content intent,
        // as if opened from a notification.
        Host.stop(controller);
        controller = Host.start(new Intent(activity, MainActivity.class)
                .putExtra("APP_ACTIVATED_BY_NOTIFICATOIN", true)
                .putExtra("NOTIFICATION_USER_INFO", "{\"event\":\"daily\"}"));
        assertEquals("daily", Host.last("NotifyReceivePush").getString("event"));
    }
}
