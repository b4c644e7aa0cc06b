/*
 * Writes a message to the Android debug log under the tag "AndroidNative".
 */
package com.quanetra.plugin.androidnative.utils;

public class AN_Logger {

	public static void Log(String text) {
		android.util.Log.d("AndroidNative", text);
	}

}
