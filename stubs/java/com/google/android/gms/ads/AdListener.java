// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdListener, with the member the
// app overrides (onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
