/*
 * Starts MainActivity through Host after faking ANDROID_ID, the IMEI and the SIM operator and
 * granting the phone-state permission. It then checks the device data in the NotifyInitFinish
 * message, that NotifyUpdateFinish carries the same JSON, and that a push token is sent. Finally
 * it checks that a second CallInitSDK sends exactly one more NotifyInitFinish. Every Settings and
 * telephony value must be set before Host.start, because the start reads them.
 */
package com.quanetra.plugin.oceansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quanetra.plugin.Host;
import com.quanetra.plugin.oceanplaywith.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSendsPlatformDataWithDeviceIdsAndPushToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei("356938035643809");
        shadowOf(tm).setSimOperator("46000");

        ActivityController<MainActivity> controller = Host.start();
        JSONObject init = Host.last("NotifyInitFinish");
        assertEquals("playwith", init.getString("channel_id"));
        assertEquals("a1b2c3", init.getString("android_id"));
        // With these fakes, the native device id is the same as ANDROID_ID.
        assertEquals("a1b2c3", init.getString("native_device_id"));
        assertEquals("356938035643809", init.getString("imei"));
        assertEquals("46000", init.getString("sim_operator_id"));
        assertEquals(init.toString(), Host.last("NotifyUpdateFinish").toString());
        assertNotNull(Host.last("NotifyPushToken").getString("push_id"));

        // The count is taken before the call, so the assert shows that exactly one more init
        // message was sent.
        int before = Host.count("NotifyInitFinish");
        controller.get().CallInitSDK();
        assertEquals(before + 1, Host.count("NotifyInitFinish"));
        Host.stop(controller);
    }
}
