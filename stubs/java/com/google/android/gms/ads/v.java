// Stand-in for Google Mobile Ads (play-services-ads): com.google.android.gms.ads.VideoOptions and its Builder, under
// the shrunk names the app uses (b = setStartMuted, a = build).
package com.google.android.gms.ads;

public class v {
    private final boolean startMuted;

    v(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public boolean getStartMuted() {
        return startMuted;
    }

    public static class a {
        private boolean startMuted = true;

        public a b(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public v a() {
            return new v(startMuted);
        }
    }
}
