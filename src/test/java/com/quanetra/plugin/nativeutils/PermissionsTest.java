/*
 * Exercises, under Robolectric, the runtime-permission helpers PermissionManager and
 * PermissionsManager and the DeviceState readers against the activity that HostTest provides. Each
 * test drives a helper and then inspects Robolectric shadows to see what it did: the last
 * permission request the activity recorded, the latest alert dialog, or the next started activity.
 * Grants, rationale flags and notification settings are set on the application, package-manager
 * and NotificationManager shadows before the calls that read them, because the helpers' answers
 * come from that shadow state.
 */
package com.quanetra.plugin.nativeutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;
import com.quanetra.plugin.androidnative.features.permissions.PermissionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest extends HostTest {

    /**
     * Reads the permission names of the most recent request the activity recorded. A request must
     * already have been made, because getLastRequestedPermission is null before any request and
     * the field read would then fail.
     */
    private String[] lastRequested() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void permissionStateAndPlainRequest() {
        // Nothing is granted yet, so the state reads false. No rationale is set, so the request
        // goes straight out with CAMERA alone.
        assertFalse(PermissionManager.getPermissionSate(activity, Manifest.permission.CAMERA));
        PermissionManager.requestPermission(activity, Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, lastRequested());

        // After the grant the same check turns true, while an empty permission name still reads as
        // false.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionManager.getPermissionSate(activity, Manifest.permission.CAMERA));
        assertFalse(PermissionManager.getPermissionSate(activity, ""));
    }

    @Test
    public void rationaleDialogShowsTheSetTextAndYesRequests() {
        // The test calls init before setting the rationale. The package manager then reports that
        // a rationale is due for SEND_SMS, which makes requestPermission show that text first.
        PermissionManager.init(activity);
        PermissionManager.setRationale(Manifest.permission.SEND_SMS, "We text you a code.");
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        PermissionManager.requestPermission(activity, Manifest.permission.SEND_SMS);
        // With a rationale due, no request is recorded yet. Only the dialog's positive button,
        // followed by Host.messages(), leads to the SEND_SMS request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("We text you a code.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.messages();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, lastRequested());
    }

    @Test
    public void requestPermissionsFromAJsonArrayAsksForAllWhenOneIsMissing() {
        // CAMERA is already granted and RECORD_AUDIO is not, yet the request names both, in the
        // order of the JSON array.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionManager.requestPermissions(activity, "[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\"]");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, lastRequested());

        // Once every listed permission is granted, no new request is recorded, so the last one is
        // still the two-entry request from above.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionManager.requestPermissions(activity, "[\"android.permission.RECORD_AUDIO\"]");
        assertEquals(2, lastRequested().length);
    }

    @Test
    public void notificationsOffPromptsAndYesOpensTheirSettings() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start out enabled. Turning them off on the shadow NotificationManager
        // makes the check follow.
        assertTrue(PermissionManager.isNotificationEnabled(activity));
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(PermissionManager.isNotificationEnabled(activity));

        // With notifications off, a prompt appears, and its positive button starts an activity
        // with the app-notification settings action.
        PermissionManager.checkNotificationEnabled(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.messages();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void androidNativePermissionsGoThroughTheLauncherActivity() {
        // PermissionsManager takes no activity argument, yet its checks see the grants and
        // rationale flags set on this activity's shadows.
        assertFalse(PermissionsManager.checkForPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionsManager.checkForPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        assertTrue(PermissionsManager.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS));

        // The comma-separated string becomes a single request holding both names in their given
        // order.
        PermissionsManager.requestPermissions("android.permission.READ_CONTACTS,android.permission.SEND_SMS");
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS}, lastRequested());
    }

    @Test
    public void deviceStateReadsBatteryWifiAndScreen() {
        // The battery readers see a sticky ACTION_BATTERY_CHANGED broadcast with charging status
        // and level 80. They report the charging status as 1 and the level as 80.
        activity.getApplication().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80));
        assertEquals(1, DeviceState.getBatteryState(activity));
        assertEquals(80, DeviceState.getBatteryLevel(activity));
        // The Wi-Fi strength is only checked to fall within 0 to 4, not pinned to one value.
        int signal = DeviceState.getWIFISignalStrength(activity);
        assertTrue(signal >= 0 && signal <= 4);
        // The expected text is built from the display's real size as width, "x", height; for
        // example, 1080 and 1920 give "1080x1920".
        android.graphics.Point size = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x + "x" + size.y, DeviceState.getPhysicalScreenResolution(activity));
    }
}
