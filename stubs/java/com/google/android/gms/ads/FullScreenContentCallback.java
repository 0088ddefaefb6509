// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.FullScreenContentCallback, with
// the members the app overrides. No ad is ever shown here.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
