/*
 * Tests the host activity's account flows: Facebook login by default, Google after setAccountType
 * "1", and a device-id guest after "10", plus logout, switching, cancelling, the retry on
 * authorization errors and guest binding. Each screen-based login starts an activity for result.
 * The answer helper feeds a crafted result back to it, and the test then reads the JSON the host
 * recorded under NotifyLogin, NotifyLogout or NotifyLoginCancel through Host.last, along with
 * CallLoginState. The current Facebook token is set through a static call, so it is cleared before
 * each test to keep one test's login from reaching the next.
 */
package com.quanetra.plugin.oceanplaywith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.quanetra.plugin.Host;
import com.quanetra.plugin.HostTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends HostTest {

    @Before
    public void forgetFacebookToken() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The screen the last call started, answered with resultCode and data. */
    private Intent answer(int resultCode, Intent data) {
        // Fails if the last call started nothing for result. Otherwise it delivers the code and
        // data as that screen's result and returns the started intent, so the caller can check
        // which sign-in screen it was.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /**
     * Builds the result a Facebook login screen returns, with the token and user id under the
     * LoginManager extras.
     */
    private static Intent facebook(String token, String userId) {
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, userId);
    }

    /**
     * Builds a Google sign-in result that carries the account id and the ID token.
     */
    private static Intent google(String id, String idToken) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken);
    }

    @Test
    public void facebookLoginSendsItsTokenAndLogoutClearsTheUser() throws Exception {
        // No account type is set, so login goes to Facebook. NotifyLogin then carries the user id,
        // the token, channel "facebook" and platform "android".
        activity.CallLogin();
        assertEquals(LoginManager.ACTION_LOGIN, answer(Activity.RESULT_OK, facebook("fb-token", "1001")).getAction());
        JSONObject login = Host.last("NotifyLogin");
        assertEquals("1001", login.getString("user_id"));
        assertEquals("fb-token", login.getString("user_token"));
        assertEquals("facebook", login.getString("channel_id"));
        assertEquals("android", login.getString("platform"));
        assertEquals(1, activity.CallLoginState());

        // Logout drops the current Facebook token, reports channel "facebook" and leaves the user
        // data as an empty JSON object.
        activity.CallLogout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("facebook", Host.last("NotifyLogout").getString("channel_id"));
        assertEquals(0, activity.CallLoginState());
        assertEquals("{}", activity.CallGetUserData());
    }

    @Test
    public void googleLoginKeptAcrossStartsSendsTheIdToken() throws Exception {
        // The type is set and the host is then stopped and started again, so the Google login that
        // follows shows the choice survives a restart.
        activity.CallDoAnyFunction("setAccountType", "1");
        stopHost();
        startHost();

        activity.CallLogin();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, answer(Activity.RESULT_OK, google("g-42", "id-token")).getAction());
        JSONObject login = Host.last("NotifyLogin");
        assertEquals("g-42", login.getString("user_id"));
        assertEquals("id-token", login.getString("user_token"));
        // Google logins report channel "googlea", with the ID token as user_token.
        assertEquals("googlea", login.getString("channel_id"));
        assertEquals(1, activity.CallLoginState());

        // Switching accounts logs the Google user out: NotifyLogout names "googlea" and no last
        // signed-in Google account remains.
        activity.CallSwitchAccount();
        assertEquals("googlea", Host.last("NotifyLogout").getString("channel_id"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(0, activity.CallLoginState());
    }

    @Test
    public void guestLoginUsesTheDeviceIdAndPersonCenterLogsOut() throws Exception {
        // Type "10" logs in as a guest without starting any screen, and user_id and user_token
        // hold the same device id.
        activity.CallDoAnyFunction("setAccountType", "10");
        activity.CallLogin();
        JSONObject login = Host.last("NotifyLogin");
        assertEquals("device_id", login.getString("channel_id"));
        assertEquals(login.getString("user_id"), login.getString("user_token"));
        assertEquals(1, activity.CallLoginState());

        // The person-centre call logs the guest out and leaves user_id reading as an empty string.
        activity.CallPersonCenter();
        assertEquals("device_id", Host.last("NotifyLogout").getString("channel_id"));
        assertEquals(0, activity.CallLoginState());
        assertEquals("", activity.CallGetUserDataByKey("user_id"));
    }

    @Test
    public void cancelledOrFailedSignInGivesLoginCancel() throws Exception {
        activity.CallLogin();
        // A cancelled Facebook result reports NotifyLoginCancel for "facebook".
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("facebook", Host.last("NotifyLoginCancel").getString("channel_id"));

        activity.CallDoAnyFunction("setAccountType", "1");
        activity.CallLogin();
        // An OK Google result with no extras counts as a cancel, so no NotifyLogin is ever sent
        // and the state stays 0.
        answer(Activity.RESULT_OK, new Intent());
        assertEquals("googlea", Host.last("NotifyLoginCancel").getString("channel_id"));
        assertEquals(0, Host.count("NotifyLogin"));
        assertEquals(0, activity.CallLoginState());
    }

    @Test
    public void facebookAuthorizationErrorRetriesOnceWithTheOldTokenDropped() {
        // The first login stores the token "old". The second login is then answered with an
        // authorization error.
        activity.CallLogin();
        answer(Activity.RESULT_OK, facebook("old", "1001"));
        activity.CallLogin();
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "expired")
                .putExtra(LoginManager.EXTRA_AUTHORIZATION, true));
        // The error drops the stored token and starts a retried login; this is why the next answer
        // call finds a screen to answer.
        assertNull(AccessToken.getCurrentAccessToken());
        // The retried login fails the same way: no token now, so no further retry.
        answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "expired")
                .putExtra(LoginManager.EXTRA_AUTHORIZATION, true));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void nonNumericAccountTypeIsAnErrorAndKeepsTheType() {
        // A non-numeric type returns "_error" and leaves the type unchanged, so login still starts
        // the Facebook screen.
        assertEquals("_error", activity.CallDoAnyFunction("setAccountType", "google"));
        activity.CallLogin();
        assertEquals(LoginManager.ACTION_LOGIN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void bindGuestSendsTheBoundTokenAndTheFacebookProfile() throws Exception {
        // In guest mode, bindGuest "0" starts the Facebook screen, while a JSON value with
        // extra_function_value "1" starts the Google one. Each bound login reports its own channel
        // and token.
        activity.CallDoAnyFunction("setAccountType", "10");
        activity.CallDoAnyFunction("bindGuest", "0");
        answer(Activity.RESULT_OK, facebook("bind-fb", "2002"));
        JSONObject login = Host.last("NotifyLogin");
        assertEquals("bind-fb", login.getString("user_token"));
        assertEquals("facebook", login.getString("channel_id"));
        // After Host.messages() the Facebook profile held by OceanBonjour carries the bound user
        // id "2002".
        Host.messages();
        assertEquals("2002", new JSONObject(OceanBonjour.Instance().getFacebookProfile()).getString("id"));

        activity.CallDoAnyFunction("bindGuest", "{\"extra_function_value\":\"1\"}");
        answer(Activity.RESULT_OK, google("g-7", "bind-g"));
        assertEquals("googlea", Host.last("NotifyLogin").getString("channel_id"));
        assertEquals("bind-g", Host.last("NotifyLogin").getString("user_token"));
    }
}
