// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.interstitial
// .InterstitialAdLoadCallback, under the shrunk names the app uses (a = onAdFailedToLoad,
// b = onAdLoaded). The app overrides the failure under both the shrunk and the real error type;
// the real-type one hands on to the shrunk one unless overridden.
package com.google.android.gms.ads.b0;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.m;

public abstract class b_2 {
    public void a(m loadAdError) {
    }

    public void a(LoadAdError loadAdError) {
        a((m) loadAdError);
    }

    public void b(a interstitialAd) {
    }
}
