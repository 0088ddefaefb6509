// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.AdRequest and its Builder
// (`a`, build = `c()`), under the shrunk names the app uses.
package com.google.android.gms.ads;

public class f_2 {
    public static class a {
        public f_2 c() {
            return new f_2();
        }
    }
}
