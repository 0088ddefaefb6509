// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.interstitial.InterstitialAd, under
// the shrunk names the app uses (static a = load, b = setFullScreenContentCallback, d = show). No ad
// service here: every load fails on the main thread, so no instance is ever handed out.
package com.google.android.gms.ads.b0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.l;

public abstract class a {
    public static void a(Context context, String adUnitId, f_2 adRequest, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.a(
                new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad service in this build")));
    }

    public abstract void b(l callback);

    public abstract void d(Activity activity);
}
