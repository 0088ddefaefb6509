// Stand-in for the Facebook SDK: LoginManager. logInWithReadPermissions opens the Facebook login
// screen (action "com.facebook.LOGIN", request code 64206); that screen is not installed here, so
// whoever plays it answers through the Activity's onActivityResult, which the app hands to its
// CallbackManager. The result Intent carries the account: "id", "name", "email", "picture" (a URL)
// and "access_token" (issued here when absent); "error" makes onError; a cancelled result onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        currentToken = null;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.setPackage("com.facebook.katana");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("error") != null || data.getStringExtra("id") == null) {
                callback.onError(new FacebookException(data == null || data.getStringExtra("error") == null
                        ? "No account in the login result" : data.getStringExtra("error")));
            } else {
                Bundle profile = data.getExtras();
                String token = data.getStringExtra("access_token");
                currentToken = new AccessToken(token != null ? token : UUID.randomUUID().toString(),
                        data.getStringExtra("id"), profile);
                callback.onSuccess(new LoginResult(currentToken));
            }
            return true;
        });
    }
}
