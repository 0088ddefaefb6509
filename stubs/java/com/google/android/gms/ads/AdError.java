// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdError. No ad service
// here: the error is what every load reports.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
