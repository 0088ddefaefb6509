// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.interstitial
// .InterstitialAdLoadCallback (onAdFailedToLoad, onAdLoaded).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }
}
