// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.nativead.NativeAd and its
// OnNativeAdLoadedListener (`c_2`, a = onNativeAdLoaded), under the shrunk names the app uses.
package com.google.android.gms.ads.nativead;

public abstract class b_2 extends NativeAd {
    public interface c_2 {
        void a(b_2 nativeAd);
    }
}
