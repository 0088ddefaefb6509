// Stand-in for the Truecaller SDK: TruecallerSdkScope and its Builder (the consent screen options
// and the callback).
package com.truecaller.android.sdk;

import android.content.Context;

public class TruecallerSdkScope {
    final Context context;
    final ITrueCallback callback;
    /**
     * The consent options are only stored, and no code shown here reads them, while the real SDK
     * uses them to shape its consent screen.
     */
    final int consentMode;
    final int consentTitleOption;
    final int footerType;

    private TruecallerSdkScope(Builder builder) {
        this.context = builder.context;
        this.callback = builder.callback;
        this.consentMode = builder.consentMode;
        this.consentTitleOption = builder.consentTitleOption;
        this.footerType = builder.footerType;
    }

    public static class Builder {
        private final Context context;
        private final ITrueCallback callback;
        private int consentMode;
        private int consentTitleOption;
        private int footerType;

        public Builder(Context context, ITrueCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        public Builder consentMode(int consentMode) {
            this.consentMode = consentMode;
            return this;
        }

        public Builder consentTitleOption(int consentTitleOption) {
            this.consentTitleOption = consentTitleOption;
            return this;
        }

        public Builder footerType(int footerType) {
            this.footerType = footerType;
            return this;
        }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(this);
        }
    }
}
