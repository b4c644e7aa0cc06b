/*
 * Reads device state on demand through static helpers that each take an Activity: battery status
 * and level from the sticky battery broadcast, Wi-Fi signal from WifiManager, and the full display
 * size. Nothing is cached, so each call queries the system again.
 */
package com.quanetra.plugin.nativeutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.Display;

public class DeviceState {
	// The battery status can be:
	// 0 - no charge
	// 1 - charge
	// 2 - full
	// -1 - unknown
	public static int getBatteryState(Activity activity){
		Context nowContext = activity.getApplicationContext();

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver, registerReceiver registers nothing and returns the last sticky
		// ACTION_BATTERY_CHANGED intent, which makes this a one-time read.
		Intent batteryStatus = nowContext.registerReceiver(null, ifilter);

		int status = batteryStatus.getIntExtra(
				BatteryManager.EXTRA_STATUS, -1);
		int nowState = -1;
		// Both DISCHARGING and NOT_CHARGING map to 0. Any status not listed, including the -1
		// default for a missing extra, leaves nowState at -1.
		switch(status){
			case BatteryManager.BATTERY_STATUS_CHARGING:
				nowState = 1;
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				nowState = 0;
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				nowState = 2;
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				nowState = -1;
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				nowState = 0;
				break;
		}

		return nowState;
	}

	// The battery level can be:
	// [0,100]
	// -1 - unknown
	public static int getBatteryLevel(Activity activity){
		Context nowContext = activity.getApplicationContext();

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = nowContext.registerReceiver(null, ifilter);

		// The raw EXTRA_LEVEL is returned without dividing by EXTRA_SCALE, so it is a percentage
		// only when the scale is 100.
		int nowLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
				-1);
		return nowLevel;
	}

	// The Signal Strength of Wifi can be:
	// [0,4]
	public static int getWIFISignalStrength(Activity activity){
		WifiManager wifiManager=(WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int numberOfLevels = 5;
		WifiInfo wifiInfo=wifiManager.getConnectionInfo();
		// calculateSignalLevel sorts the current connection's RSSI into 5 buckets numbered 0 to 4,
		// with 4 the strongest.
		int level=WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
		return level;
	}

	// ex: "1080x1920"
	public static String getPhysicalScreenResolution(Activity activity)
	{
		Point point = new Point();
		Display display = activity.getWindowManager().getDefaultDisplay();
		// getRealSize gives the whole display, including areas used by system bars, and follows
		// the current rotation.
		display.getRealSize(point);

		// Width comes first, so a rotated phone reports "1920x1080" instead of "1080x1920".
		return String.format("%dx%d",point.x,point.y);
	}
}
