/*
 * Empty Activity subclass that adds nothing to the platform Activity.
 */
package com.quanetra.plugin.oceanblank;

import android.app.Activity;

public class MainActivity extends Activity {
}
