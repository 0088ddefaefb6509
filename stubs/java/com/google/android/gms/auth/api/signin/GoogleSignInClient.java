// Stand-in for Google Play services auth: GoogleSignInClient. Its Intent names the Google sign-in
// screen (action "com.google.android.gms.auth.GOOGLE_SIGN_IN", the requested client id and whether
// the email is asked for); that screen is not installed here, so whoever plays it answers with a
// result Intent that carries the account (see GoogleSignInAccount).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage("com.google.android.gms");
        intent.putExtra("serverClientId", options.serverClientId);
        intent.putExtra("requestEmail", options.email);
        intent.putExtra("callingPackage", activity.getPackageName());
        return intent;
    }
}
