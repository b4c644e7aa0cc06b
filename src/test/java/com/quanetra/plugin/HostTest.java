package com.quanetra.plugin;

import com.quanetra.plugin.oceanplaywith.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** Each test runs on a freshly started MainActivity, destroyed after it. */
public abstract class HostTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startHost() {
        controller = Host.start();
        activity = controller.get();
    }

    @After
    public void stopHost() {
        Host.stop(controller);
    }
}
