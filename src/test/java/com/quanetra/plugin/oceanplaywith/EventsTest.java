/*
 * Checks that event reporting reaches the analytics libraries by reading the text Host.log keeps
 * for each library name. Player events carry the role and server fields set through
 * CallSetUserData. An empty event name logs nothing, and a purchase produces af_purchase only when
 * its price is above zero.
 */
package com.quanetra.plugin.oceanplaywith;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends HostTest {

    @Test
    public void playerInfoGoesToFirebaseAndAppsFlyer() {
        // The user data is set first because the logged event takes roleId, roleLevel and zoneId
        // from it, with server_id appearing as zoneId.
        activity.CallSetUserData("{\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"35\",\"server_id\":\"s1\"}");
        activity.CallSendPlayerInfo("level_up");
        String firebase = Host.log("FirebaseAnalytics");
        assertTrue(firebase, firebase.contains("logEvent level_up"));
        assertTrue(firebase, firebase.contains("roleId=r1") && firebase.contains("roleLevel=35") && firebase.contains("zoneId=s1"));
        assertTrue(Host.log("AppsFlyerLib").contains("trackEvent level_up"));
    }

    @Test
    public void emptyEventNameSendsNothing() {
        // With an empty name, neither Firebase nor AppsFlyer receives any event.
        activity.CallSendPlayerInfo("");
        assertFalse(Host.log("FirebaseAnalytics").contains("logEvent"));
        assertFalse(Host.log("AppsFlyerLib").contains("trackEvent"));
    }

    @Test
    public void purchaseInfoSendsAfPurchaseOnlyForAPositivePrice() {
        // A real_price of "0" gives no af_purchase. A price of 4.99 gives one whose af_revenue and
        // af_content_id come from real_price and item_server_id.
        activity.CallDoAnyFunction("sendPurchaseInfo", "{\"real_price\":\"0\",\"currency_code\":\"USD\",\"item_server_id\":\"free\"}");
        assertFalse(Host.log("AppsFlyerLib").contains("af_purchase"));
        activity.CallDoAnyFunction("sendPurchaseInfo", "{\"real_price\":\"4.99\",\"currency_code\":\"USD\",\"item_server_id\":\"gems_100\"}");
        String appsFlyer = Host.log("AppsFlyerLib");
        assertTrue(appsFlyer, appsFlyer.contains("trackEvent af_purchase") && appsFlyer.contains("af_revenue=4.99")
                && appsFlyer.contains("af_content_id=gems_100"));
    }
}
