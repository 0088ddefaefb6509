// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.LoadAdError, under the shrunk
// name the app uses.
package com.google.android.gms.ads;

public class m extends AdError {
    public m(int code, String message) {
        super(code, message);
    }
}
