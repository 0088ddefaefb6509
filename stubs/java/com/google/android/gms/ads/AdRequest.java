// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdRequest under its real name
// (the app uses both this and the shrunk name `f_2`).
package com.google.android.gms.ads;

public class AdRequest extends f_2 {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
