// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.FullScreenContentCallback, under
// the shrunk names the app uses: a() = onAdDismissedFullScreenContent, b(AdError) =
// onAdFailedToShowFullScreenContent, d() = onAdShowedFullScreenContent. No ad is ever shown here.
package com.google.android.gms.ads;

public abstract class l {
    public void a() {
    }

    public void b(a adError) {
    }

    public void d() {
    }
}
