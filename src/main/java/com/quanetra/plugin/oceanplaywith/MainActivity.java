/*
 * Activity that runs the base class's onCreate setup and then hands the OceanBonjour object
 * returned by Instance() to setupBonjour.
 */
package com.quanetra.plugin.oceanplaywith;

import android.app.Activity;
import android.os.Bundle;

import com.quanetra.plugin.oceansdk.BaseMainActivity;

public class MainActivity extends BaseMainActivity {

    private Activity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setupBonjour(OceanBonjour.Instance());
    }
}
