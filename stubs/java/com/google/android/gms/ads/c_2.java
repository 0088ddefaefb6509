// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdListener, under the shrunk
// names the app uses (l(LoadAdError) = onAdFailedToLoad).
package com.google.android.gms.ads;

public abstract class c_2 {
    public void l(m loadAdError) {
    }
}
