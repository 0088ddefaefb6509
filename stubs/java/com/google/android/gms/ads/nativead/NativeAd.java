// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.nativead.NativeAd, with the members
// the app calls (e = getHeadline, c = getBody, d = getCallToAction, f = getIcon, Image.a =
// getDrawable). No ad service here, so no instance is ever made.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract String e();

    public abstract String c();

    public abstract String d();

    public abstract Image f();

    public abstract static class Image {
        public abstract Drawable a();
    }
}
