// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdError under its real name
// (the app uses both this and the shrunk name `a`).
package com.google.android.gms.ads;

public class AdError extends a {
    public AdError(int code, String message) {
        super(code, message);
    }
}
