// Stand-in for Google Play services auth (com.google.android.gms:play-services-auth): the entry
// point Auth.GoogleSignInApi. No Google sign-in service is served here; the account is the one the
// sign-in screen's result Intent carries (see GoogleSignInAccount).
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    public static final class GoogleSignInApi {
        /** Reads the account the sign-in screen put into its result; no account, no success. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data));
        }
    }
}
