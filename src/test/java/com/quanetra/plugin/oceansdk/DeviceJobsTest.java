/*
 * Tests the host activity's device jobs: the phone-info JSON, the exit dialog on back press,
 * picking an image through ACTION_GET_CONTENT and saving it cropped and scaled, and location.
 * Location comes either from the platform LocationManager or, when the Google Play services
 * package is installed, from a later fused update. The image and pick helpers drive one full pick:
 * they write a PNG of a chosen size to the cache, start the pick, answer the started intent with
 * that file's URI and return the NotifyPickImage message. Permissions are granted on the
 * application shadow before each pick or location call that is meant to succeed.
 */
package com.quanetra.plugin.oceansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends HostTest {

    @Test
    public void phoneInfoAnswersDeviceFacts() throws Exception {
        // Expects app version "1.0", the display-metrics width, the build model and the default
        // time-zone id, with imei empty. Network type, total memory and android id only need to be
        // present.
        JSONObject info = new JSONObject(activity.CallPhoneInfo());
        assertEquals("1.0", info.getString("app_version_name"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels), info.getString("screen_width"));
        assertEquals(android.os.Build.MODEL, info.getString("phone_model"));
        assertEquals(java.util.TimeZone.getDefault().getID(), info.getString("current_timezone"));
        assertEquals("", info.getString("imei"));
        assertTrue(info.has("network_type") && info.has("memory_total_mb") && info.has("android_id"));
    }

    @Test
    public void exitAsksAndConfirmingEndsTheApp() {
        // Back press shows a dialog and leaves the activity running. Only the positive button,
        // followed by Host.messages(), makes it finish.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.messages();
        assertTrue(activity.isFinishing());
    }

    private File image(int width, int height) throws Exception {
        // Writes a blank ARGB_8888 bitmap of the given size as a PNG, replacing any earlier
        // picked.png, so the source size is known exactly.
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private JSONObject pick(String request, int resultCode, File picked) throws Exception {
        // Asserts that the pick started ACTION_GET_CONTENT, then answers with the result code.
        // Passing a null file means the result carries no data. The returned message is the last
        // NotifyPickImage, which may come from an earlier call.
        activity.CallPickImage(request);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        shadowOf(activity).receiveResult(started, resultCode, picked == null ? null : new Intent().setData(Uri.fromFile(picked)));
        return Host.last("NotifyPickImage");
    }

    @Test
    public void pickImageCropsScalesAndWritesTheImage() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String out = new File(activity.getCacheDir(), "avatar.png").getPath();
        // A 200 by 100 source with a 1:1 aspect ratio and a 50 by 50 target is cropped to a square
        // and scaled. The written file therefore decodes as 50 by 50, and the result echoes the
        // output path.
        JSONObject result = pick("{\"image_res_width\":\"50\",\"image_res_height\":\"50\",\"image_aspect_ratio_x\":\"1\","
                + "\"image_aspect_ratio_y\":\"1\",\"image_file_path\":\"" + out + "\"}", Activity.RESULT_OK, image(200, 100));
        assertEquals("1", result.getString("common_result"));
        assertEquals(out, result.getString("image_file_path"));
        Bitmap written = BitmapFactory.decodeFile(out);
        assertEquals(50, written.getWidth());
        assertEquals(50, written.getHeight());
    }

    @Test
    public void pickImageTakesTheFormatFromAnUpperCasePath() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The output name ends in an upper-case .JPG, while the picked source is a PNG.
        String out = new File(activity.getCacheDir(), "photo.JPG").getPath();
        pick("{\"image_file_path\":\"" + out + "\"}", Activity.RESULT_OK, image(40, 30));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(out)) {
            assertEquals(2, in.read(head));
        }
        // The file starts with the JPEG start-of-image bytes, so the format follows the extension
        // regardless of its case.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void pickImageCancelledOrDeniedAnswersZero() throws Exception {
        // Without READ_EXTERNAL_STORAGE the pick asks for it first, and a denied answer under
        // ImagePicker's request code gives common_result "0".
        activity.CallPickImage("{}");
        activity.onRequestPermissionsResult(ImagePicker.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("0", Host.last("NotifyPickImage").getString("common_result"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, a cancelled pick also gives "0". The count of two messages
        // in all shows that each failure reports once.
        assertEquals("0", pick("{}", Activity.RESULT_CANCELED, null).getString("common_result"));
        assertEquals(2, Host.count("NotifyPickImage"));
    }

    private Location location(String provider, double latitude, double longitude) {
        // Builds a fix at the given coordinates, stamped with the current time.
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void locationWithoutPermissionAsksForItAndAnswersZero() throws Exception {
        // Without location permission, the answer "0" is sent at once and ACCESS_FINE_LOCATION is
        // requested.
        activity.CallGetLocation();
        assertEquals("0", Host.last("NotifyGetLocation").getString("common_result"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void locationWithoutPlayServicesComesFromThePlatform() throws Exception {
        // No Play services package is installed, so the network provider's last known fix, 31.23
        // and 121.47, comes back with common_result "1".
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 31.23, 121.47));

        activity.CallGetLocation();
        JSONObject result = Host.last("NotifyGetLocation");
        assertEquals("1", result.getString("common_result"));
        assertEquals(31.23, result.getDouble("latitude"), 1e-4);
        assertEquals(121.47, result.getDouble("longitude"), 1e-4);
    }

    @Test
    public void locationWithPlayServicesWaitsForTheFusedUpdate() throws Exception {
        // Installing a package named com.google.android.gms changes the path. The call itself
        // reports nothing, and the answer arrives only once the shadow LocationManager simulates a
        // fix.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(gms);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        activity.CallGetLocation();
        assertEquals(null, Host.last("NotifyGetLocation"));
        shadowOf(manager).simulateLocation(location(LocationManager.NETWORK_PROVIDER, 48.85, 2.35));
        JSONObject result = Host.last("NotifyGetLocation");
        assertNotNull(result);
        assertEquals("1", result.getString("common_result"));
        assertEquals(48.85, result.getDouble("latitude"), 1e-4);
    }
}
