// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.MobileAds, under the shrunk names
// the app uses (a = initialize). There is no ad service to start; the listener is told that
// initialization finished, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.a0.b_2;
import com.google.android.gms.ads.a0.c_2;

public class o {
    public static void a(Context context, c_2 listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.a(new b_2()));
        }
    }
}
