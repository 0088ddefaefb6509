// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.LoadAdError. Every load in this
// stand-in fails with it.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** Error code 3 is the SDK's "no fill". */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noService() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad service in this build");
    }
}
