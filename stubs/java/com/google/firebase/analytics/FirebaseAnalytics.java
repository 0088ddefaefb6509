// Stand-in for Firebase Analytics: com.google.firebase.analytics.FirebaseAnalytics, with the
// member the app calls (getInstance). There is no analytics service here; the instance records
// nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
