// Stand-in for the Truecaller SDK: TruecallerSDK. It is usable only when the Truecaller app
// (com.truecaller) is installed, which it is not here, so the app falls back to the phone code.
package com.truecaller.android.sdk;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

public class TruecallerSDK {
    private static TruecallerSDK instance;

    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TruecallerSDK is not initialised");
        }
        return instance;
    }

    public boolean isUsable() {
        try {
            scope.context.getPackageManager().getPackageInfo("com.truecaller", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Without the Truecaller app no profile can be shared; the failure goes to the callback. */
    public void getUserProfile(FragmentActivity activity) {
        // This always reports failure, even when the Truecaller app is installed; the SDK starts
        // its consent flow instead.
        scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_INSTALLED));
    }
}
