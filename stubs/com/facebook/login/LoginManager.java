// Stand-in for the Facebook SDK's login (a sign-in service, not rebuilt). Login opens the login
// screen for result; the screen answers RESULT_OK with EXTRA_TOKEN and EXTRA_USER_ID (success) or
// EXTRA_ERROR (an error, an authorization error when EXTRA_AUTHORIZATION is set), or
// RESULT_CANCELED (cancel). CallbackManager.onActivityResult hands that answer here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_AUTHORIZATION = "authorization";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.hasExtra(EXTRA_ERROR) || data.getStringExtra(EXTRA_TOKEN) == null) {
                    String error = data == null ? "no login result" : data.getStringExtra(EXTRA_ERROR);
                    callback.onError(data != null && data.getBooleanExtra(EXTRA_AUTHORIZATION, false)
                            ? new FacebookAuthorizationException(error) : new FacebookException(error));
                } else {
                    // This token has no expiry and no permissions, unlike the one the real SDK
                    // builds from the login server's answer.
                    AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID), null);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, TextUtils.join(",", permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Only the current token is cleared, whereas the real logout also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
