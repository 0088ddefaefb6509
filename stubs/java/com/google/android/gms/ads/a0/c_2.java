// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.initialization
// .OnInitializationCompleteListener, under the shrunk names the app uses.
package com.google.android.gms.ads.a0;

public interface c_2 {
    void a(b_2 initializationStatus);
}
