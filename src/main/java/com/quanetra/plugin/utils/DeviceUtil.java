/*
 * Reads device, network and app facts from Android services and returns them as strings or
 * numbers. Most string getters turn null into "" through nonNull. Phone-state values go through
 * readPhoneState, which checks READ_PHONE_STATE first and treats a SecurityException as "".
 * getIdentifierInfo gathers the identifiers into one OData.BaseData and adds model, system version
 * and app version on request. All methods are static and keep no state between calls.
 */
package com.quanetra.plugin.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.quanetra.plugin.oceansdk.OData;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device facts read from the platform. A value that needs a permission the app does not hold is "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceUtil {

    //按key取设备标识: native_device_id, imei, sim_operator_id
    public static String getInfo(Context context, String key) {
        // Keys must match exactly. An unknown or null key gives "".
        if ("native_device_id".equals(key)) {
            return getAndroidID(context);
        } else if ("imei".equals(key)) {
            return getIMEI(context);
        } else if ("sim_operator_id".equals(key)) {
            // getSimOperator returns the SIM operator's numeric code, MCC followed by MNC.
            return nonNull(telephony(context).getSimOperator());
        }
        return "";
    }

    public static OData.BaseData getIdentifierInfo(Context context, boolean includeDetail) {
        OData.BaseData info = new OData.BaseData();
        // Read once and stored under both android_id and native_device_id, so the two keys always
        // hold the same value.
        String androidId = getAndroidID(context);
        info.SetData("android_id", androidId);
        info.SetData("native_device_id", androidId);
        info.SetData("imei", getIMEI(context));
        info.SetData("sim_operator_id", getInfo(context, "sim_operator_id"));
        // Without includeDetail the result holds only the four identifier keys.
        if (includeDetail) {
            info.SetData("phone_model", getModel());
            info.SetData("system_version", getSystemVersion());
            info.SetData("app_version_name", getAppVersionName(context));
        }
        return info;
    }

    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 request the basic package info. A null versionName becomes "".
            return nonNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getCurTime() {
        // Local time in 24-hour form, such as "14:05:09" for the time part. Locale.US keeps the
        // digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getCurLanguage(Context context) {
        // toLanguageTag gives BCP 47 tags such as "en-US" or "zh-CN".
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

    public static String getSimOperatorName(Context context) {
        return nonNull(telephony(context).getSimOperatorName());
    }

    //WIFI, MOBILE 或 NONE
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network are handled alike.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    //第一个非回环IPv4地址
    public static String getPhoneIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte raw address is IPv4, so IPv6 addresses are skipped. The first match
                    // in interface order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null interface list reaching Collections.list, ends the
            // scan and returns "".
            e.printStackTrace();
        }
        return "";
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getProduct() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getAndroidID(Context context) {
        return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getCPUType() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI, such as
        // arm64-v8a.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getSystemVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static int getScreenHeightSize(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //是否root: su 是否存在
    public static boolean getRootAhth() {
        // Only these four directories are checked for a file named su. Any hit returns true.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static long getMemoryTotalMB(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // totalMem is in bytes and integer division rounds down, so 3,221,225,472 bytes gives
        // 3072.
        return memoryInfo.totalMem / (1024 * 1024);
    }

    public static String getWifiMac(Context context) {
        // Without ACCESS_WIFI_STATE the method returns "" and never touches WifiManager.
        if (!granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null || wifi.getConnectionInfo() == null ? "" : nonNull(wifi.getConnectionInfo().getMacAddress());
    }

    public static String getIMEI(Context context) {
        // Each of these three getters passes a TelephonyManager method to readPhoneState, which
        // supplies the permission check and the "" fallbacks.
        return readPhoneState(context, TelephonyManager::getImei);
    }

    public static String getIMSI(Context context) {
        return readPhoneState(context, TelephonyManager::getSubscriberId);
    }

    public static String getPhoneSN(Context context) {
        return readPhoneState(context, TelephonyManager::getSimSerialNumber);
    }

    private interface PhoneStateRead {
        String read(TelephonyManager tm);
    }

    //需要READ_PHONE_STATE的值: 未授权或被拒绝时为""
    private static String readPhoneState(Context context, PhoneStateRead read) {
        // The permission check comes first, and the catch covers reads the system still refuses,
        // so both cases give "".
        if (!granted(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            return nonNull(read.read(telephony(context)));
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
