// Stand-in for the legacy Firebase client (com.firebase:firebase-client-android 2.x): only
// setAndroidContext, which keeps the application context for the client.
package com.firebase.client;

import android.content.Context;

public class Firebase {
    private static Context androidContext;

    public static synchronized void setAndroidContext(Context context) {
        androidContext = context.getApplicationContext();
    }
}
