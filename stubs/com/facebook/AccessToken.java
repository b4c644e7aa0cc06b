// Stand-in for the Facebook SDK's access token: one current token, and every change of it
// reaches each live AccessTokenTracker.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Each tracker is called at once on this thread, whereas the real SDK broadcasts the change
     * and trackers hear it later.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker tracker : new ArrayList<>(AccessTokenTracker.LIVE)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }
}
