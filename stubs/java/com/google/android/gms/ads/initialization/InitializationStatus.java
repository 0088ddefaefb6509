// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.initialization.InitializationStatus.
// It carries no adapter status: there are no adapters here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
