// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.nativead.NativeAdOptions and its
// Builder, under the shrunk names the app uses (g = setVideoOptions, c = setMediaAspectRatio,
// b = setAdChoicesPlacement, a = build).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.v;

public class c_2 {
    c_2() {
    }

    public static class a {
        public a g(v videoOptions) {
            return this;
        }

        public a c(int mediaAspectRatio) {
            return this;
        }

        public a b(int adChoicesPlacement) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
