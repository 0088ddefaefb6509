// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.appopen.AppOpenAd and its
// AppOpenAdLoadCallback (`a_2`), under the shrunk names the app uses (static a = load, b =
// setFullScreenContentCallback, c = show). No ad service here: every load fails on the main thread.
package com.google.android.gms.ads.x;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;
import com.google.android.gms.ads.m;

public abstract class a {
    public static void a(Context context, String adUnitId, f_2 adRequest, int orientation, a_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.a(
                new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad service in this build")));
    }

    public abstract void b(l callback);

    public abstract void c(Activity activity);

    public abstract static class a_2 {
        public void a(m loadAdError) {
        }

        public void b(a appOpenAd) {
        }
    }
}
