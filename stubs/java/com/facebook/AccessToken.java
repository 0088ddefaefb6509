// Stand-in for the Facebook SDK: AccessToken. It holds the token the Facebook login screen issued
// and the profile of the account that signed in there (from the screen's result Intent), which the
// Graph API stand-in answers "/me" from.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    private final String token;
    private final String userId;
    final Bundle profile;

    public AccessToken(String token, String userId, Bundle profile) {
        this.token = token;
        this.userId = userId;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
