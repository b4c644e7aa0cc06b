/*
 * Tests the host activity's own behaviour: the splash image, the user-data JSON store, calls by
 * name through CallDoAnyFunction, including manifest metadata, and lifecycle effects on the system
 * bars, the foreground flag and teardown. The splash checks find the image by walking the children
 * of the content view's first child, so they depend on that layout.
 */
package com.quanetra.plugin.oceansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;
import com.quanetra.plugin.androidnative.features.common.ForegroundRecorder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest extends HostTest {

    private ImageView splash() {
        // Returns the first ImageView among the children of the content view's first child, or
        // null when none is there. A null result is how the tests tell that the splash is gone.
        ViewGroup unity = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < unity.getChildCount(); i++) {
            if (unity.getChildAt(i) instanceof ImageView) {
                return (ImageView) unity.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void splashIsHiddenByInitAndFollowsItsState() {
        // Init closes the splash by default. Setting the state to true twice in a row still yields
        // a splash with a background, and false removes it again.
        assertTrue(activity.mCloseSplashBySdk);
        assertNull(splash());
        activity.CallSetSplashState(true);
        activity.CallSetSplashState(true);
        assertNotNull(splash().getBackground());
        activity.CallSetSplashState(false);
        assertNull(splash());
    }

    @Test
    public void splashWithNoSuchDrawableShowsNothing() {
        // A drawable name that does not resolve means no splash view is added at all.
        activity.SetSplashImg("no_such_image");
        activity.CallSetSplashState(true);
        assertNull(splash());
    }

    @Test
    public void userDataIsSetAddedAndReadBack() throws Exception {
        // CallAddUserData merges into the stored set, while CallSetUserData replaces it: after
        // only role_id "r2" is set, role_name reads back as empty.
        activity.CallSetUserData("{\"role_id\":\"r1\",\"server_id\":\"s1\"}");
        activity.CallAddUserData("{\"role_name\":\"Ann\"}");
        JSONObject user = new JSONObject(activity.CallGetUserData());
        assertEquals("r1", user.getString("role_id"));
        assertEquals("Ann", user.getString("role_name"));
        activity.CallSetUserData("{\"role_id\":\"r2\"}");
        assertEquals("r2", activity.CallGetUserDataByKey("role_id"));
        assertEquals("", activity.CallGetUserDataByKey("role_name"));
        assertEquals("playwith", new JSONObject(activity.CallPlatformData()).getString("channel_id"));
    }

    @Test
    public void anyFunctionCallsByNameAndReadsMetaData() {
        // Unknown function names return "_error". The metadata lookups accept either a plain key
        // or a JSON object whose extra_function_value holds the key.
        assertEquals("_error", activity.CallDoAnyFunction("noSuchFunction", "x"));
        assertEquals("playwith", activity.CallDoAnyFunction("getApplicationMetaData", "channel_id"));
        assertEquals("Playwith", activity.CallDoAnyFunction("getActivityMetaData", "{\"extra_function_value\":\"sdk_name\"}"));
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // With the application and activity metadata removed, both lookups return null.
        info.applicationInfo.metaData = null;
        for (ActivityInfo one : info.activities) {
            one.metaData = null;
        }
        assertNull(activity.CallDoAnyFunction("getApplicationMetaData", "channel_id"));
        assertNull(activity.CallDoAnyFunction("getActivityMetaData", "sdk_name"));

        // shareWX with an empty object returns an empty string and starts no activity.
        assertEquals("", activity.CallDoAnyFunction("shareWX", "{}"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        // Gaining focus, followed by two seconds of main-looper time, leaves hide-navigation and
        // fullscreen set on the decor view.
        activity.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        int bars = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(bars, activity.getWindow().getDecorView().getSystemUiVisibility() & bars);

        // pause and resume switch ForegroundRecorder.isForeground off and on.
        controller.pause();
        assertFalse(ForegroundRecorder.isForeground);
        controller.resume();
        assertTrue(ForegroundRecorder.isForeground);

        // After CallDestory, a later Facebook token change yields no NotifyLogin. The token is
        // then reset so it does not carry into other tests.
        activity.CallDestory();
        AccessToken.setCurrentAccessToken(new AccessToken("late", "9", null));
        assertNull(Host.last("NotifyLogin"));
        AccessToken.setCurrentAccessToken(null);
    }
}
