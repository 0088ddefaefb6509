// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.FullScreenContentCallback under its
// real name (the app uses both this and the shrunk name `l`).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback extends l {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void b(a adError) {
        onAdFailedToShowFullScreenContent((AdError) adError);
    }
}
