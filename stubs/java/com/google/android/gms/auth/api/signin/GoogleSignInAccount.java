// Stand-in for Google Play services auth: GoogleSignInAccount. The account comes from the extras
// of the sign-in screen's result Intent: "email", "displayName", "photoUrl" and "idToken" (the
// token the sign-in screen issued for the requested client id; when the screen gives none, one is
// issued here). Without an "email" there is no account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String idToken;

    private GoogleSignInAccount(String email, String displayName, String photoUrl, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    /** The account in the sign-in screen's result, or null (used by Auth.GoogleSignInApi). */
    public static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null || data.getStringExtra("email").isEmpty()) {
            return null;
        }
        String token = data.getStringExtra("idToken");
        if (token == null) {
            // A random token fills in here; the library returns null when no id token was
            // requested.
            token = UUID.randomUUID().toString();
        }
        return new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("displayName"),
                data.getStringExtra("photoUrl"), token);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null || photoUrl.isEmpty() ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return idToken;
    }
}
