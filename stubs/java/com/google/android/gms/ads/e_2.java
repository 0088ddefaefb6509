// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdLoader and AdLoader.Builder,
// under the shrunk names the app uses (Builder: g = withNativeAdOptions, c = forNativeAd,
// e = withAdListener, a = build; AdLoader.a = loadAd). No ad service here: every load fails, and the
// failure reaches the AdListener on the main thread, as the SDK reports it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.b_2;

public class e_2 {
    private final c_2 adListener;

    e_2(c_2 adListener) {
        this.adListener = adListener;
    }

    public void a(f_2 adRequest) {
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> adListener.l(LoadAdError.noService()));
        }
    }

    public static class a {
        private c_2 adListener;

        public a(Context context, String adUnitId) {
        }

        public a g(com.google.android.gms.ads.nativead.c_2 options) {
            return this;
        }

        public a c(b_2.c_2 listener) {
            return this;
        }

        public a e(c_2 listener) {
            this.adListener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(adListener);
        }
    }
}
