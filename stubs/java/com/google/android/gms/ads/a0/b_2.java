// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.initialization.InitializationStatus,
// under the shrunk name the app uses. It carries no adapter status: there are no adapters here.
package com.google.android.gms.ads.a0;

public class b_2 {
}
