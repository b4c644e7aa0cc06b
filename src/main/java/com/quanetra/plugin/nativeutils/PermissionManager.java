/*
 * Static helpers that check and request Android runtime permissions and notification access for a
 * caller-supplied Activity. Every method except the two setters first calls init. On its first
 * call with a non-null Activity, init fills rationaleDict with localized messages for seven
 * permissions, sets rationaleNotification, and then marks itself done, so later calls keep any
 * changes. requestPermission checks the state through getPermissionSate, then asks the system
 * directly, shows a rationale dialog whose Yes asks the system, or falls back to a dialog that
 * opens the app's settings page. requestPermissions handles a JSON array of names, and
 * checkNotificationEnabled prompts toward notification settings when notifications are off.
 */
package com.quanetra.plugin.nativeutils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PermissionManager
{   
	/**
	 * Set only after init completes; a call with a null Activity returns before this is set, so
	 * the next call with a real Activity still loads the messages.
	 */
	private static boolean isInited = false;
    /**
     * Maps a permission name to the message shown in its rationale or settings dialog; a
     * permission with no entry gets an empty message.
     */
    private static HashMap<String, String> rationaleDict = new HashMap<String, String>();
    private static String rationaleNotification;

    /**
     * Call this after init: init overwrites the seven default keys, so an earlier entry for one of
     * them is replaced.
     */
    public static void setRationale(String key, String msg){
    	rationaleDict.put(key, msg);
	}

    /**
     * Like setRationale, this only lasts if called after init, because init replaces
     * rationaleNotification with the resource string on its first run.
     */
    public static void setNotificationRationale(String msg){
        rationaleNotification = msg;
	}

    public static void init(Activity activity){
    	if(isInited || activity == null){
    		return;
		}

        // Only these seven permission keys get defaults here; any other key keeps whatever
        // setRationale stored.
        Context context = activity.getApplicationContext();
        Resources resource = context.getResources();
        rationaleDict.put(Manifest.permission.READ_PHONE_STATE, resource.getString(R.string.permission_desc_read_phone_state));
        rationaleDict.put(Manifest.permission.RECORD_AUDIO, resource.getString(R.string.permission_desc_record_audio));
        rationaleDict.put(Manifest.permission.CAMERA, resource.getString(R.string.permission_desc_camera));
        rationaleDict.put(Manifest.permission.READ_CONTACTS, resource.getString(R.string.permission_desc_read_contacts));
        rationaleDict.put(Manifest.permission.ACCESS_COARSE_LOCATION, resource.getString(R.string.permission_desc_access_coarse_location));
        rationaleDict.put(Manifest.permission.ACCESS_FINE_LOCATION, resource.getString(R.string.permission_desc_access_coarse_location));
        rationaleDict.put(Manifest.permission.SEND_SMS, resource.getString(R.string.permission_desc_send_sms));
        rationaleNotification = resource.getString(R.string.permission_rationale_notification);
        isInited = true;
	}

    @SuppressLint("NewApi")
    public static boolean getPermissionSate(Activity activity, String permission){
        // init runs before the null check below and itself returns at once when activity is null.
        init(activity);
        boolean bProvided = false;

        if(activity == null || TextUtils.isEmpty(permission)){
            return bProvided;
        }

        // Below API 23 permissions are granted at install, so this default of true stands there;
        // from API 23 on it is replaced by a real check.
        bProvided = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int sdkVersion = activity.getApplicationContext().getApplicationInfo().targetSdkVersion;
            // Apps targeting N or later use the framework check; older targets go through
            // PermissionChecker, which also reports a permission turned off through app ops as not
            // granted.
            if (sdkVersion >= Build.VERSION_CODES.N){
                bProvided = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }else{
                bProvided = (PermissionChecker.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
            }
        }
        return bProvided;
    }

    public static void requestPermission(final Activity activity, final String permission){
        init(activity);

        if(activity != null && !TextUtils.isEmpty(permission)){
            final Context context = activity.getApplicationContext();
            // Stays empty when the permission has no entry, so the dialogs then show no message
            // body.
            String rationale = "";
            if(rationaleDict.containsKey(permission)) {
                rationale = rationaleDict.get(permission);
            }
            Resources resource = activity.getResources();

            // Granted permissions return here; below API 23 getPermissionSate reports true, so the
            // rest only runs on API 23 and later.
            if(getPermissionSate(activity, permission)){
                NLog.d(String.format("Permission: %s is already granted ",permission));
                return;
            }
            int sdkVersion = context.getApplicationInfo().targetSdkVersion;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only apps targeting API 23 or later can ask at runtime; an older target on a
                // newer device is sent to the app's settings page instead.
                if(sdkVersion >= Build.VERSION_CODES.M){
                    // The system returns true after the user has denied once without choosing not
                    // to be asked again, so the rationale is shown first and Yes repeats the
                    // request.
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(resource.getString(R.string.permission_tip_request))
                                .setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @SuppressLint("NewApi")
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Request code 0 is used by every request in this class,
                                        // so a result callback cannot tell these calls apart by
                                        // code.
                                        activity.requestPermissions(new String[]{permission}, 0);
                                    }
                                })
                                .setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    // Cancel only closes the dialog; nothing is requested and the
                                    // permission stays ungranted.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setMessage(rationale)
                                .show();
                    }
                    else {
                        activity.requestPermissions(new String[]{permission}, 0);
                    }
                }else{
                    showAppSetting(activity, resource.getString(R.string.permission_tip_request), rationale);
                }
            }
        }
    }

	/**
	 * inData is a JSON array of permission names, e.g. ["android.permission.CAMERA"]. If any
	 * listed permission is not granted, the whole list goes out in one request, granted ones
	 * included; if all are granted nothing happens.
	 */
	public static void requestPermissions(Activity activity, String inData){
		init(activity);
		if(activity != null){
            boolean doRequest = false;
            List<String> permissionList = new ArrayList<String>();
            try {
                JSONArray jsonArray = new JSONArray(inData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String permission = jsonArray.getString(i);
                    permissionList.add(permission);
                    if(!getPermissionSate(activity, permission)){
                        doRequest = true;
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop but keeps the names read before it, so those may
                // still be requested.
                e.printStackTrace();
            }
            if(doRequest){
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                // Below API 23 nothing is requested; getPermissionSate reports true there, so
                // doRequest is already false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissions, 0);
                }
            }
		}
	}

	/**
	 * Shows a dialog whose Yes opens this app's system details page, where the user can grant
	 * permissions by hand; Cancel or the back key only closes it.
	 */
	private static void showAppSetting(final Activity activity, final String title, final String msg){
        init(activity);
        if(activity != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package URI built from this app's package name selects which app's
                    // details page the settings screen opens.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                }
            });
            builder.setNegativeButton(Resources.getSystem().getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(true);
            Dialog noticeDialog = builder.create();
            noticeDialog.show();
        }
    }

    public static boolean isNotificationEnabled(Activity activity){
        init(activity);
        // NotificationManagerCompat asks the system on every API level.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * activity must be non-null, because getResources is called on it directly. Yes opens the
     * notification settings through SystemUtil.
     */
    public static void checkNotificationEnabled(final Activity activity){
	    init(activity);
        Resources resource = activity.getResources();
        // The dialog appears only while notifications are off, and its message is
        // rationaleNotification.
        if(!isNotificationEnabled(activity)){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(resource.getString(R.string.permission_tip_request))
                    .setPositiveButton(Resources.getSystem().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtil.showNotificationSetting(activity, false);
                        }
                    })
                    .setNegativeButton(Resources.getSystem().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setMessage(rationaleNotification)
                    .show();
        }
    }

}
