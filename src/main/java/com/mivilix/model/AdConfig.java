/*
 * Read-only configuration object filled by Gson from JSON keys such as "showcount", "inter1" and
 * "v_code". It has no setters or constructor arguments, so its values come only from
 * deserialization. Keys absent from the JSON leave the defaults: 0 for the ints, false for
 * fbVerified and null for the strings, which callers must check before use.
 */
package com.mivilix.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdConfig {

    @SerializedName("showcount")
    @Expose
    private int showCount;

    @SerializedName("btn_name")
    @Expose
    private String buttonName;

    @SerializedName("app_open")
    @Expose
    private String appOpenAd;

    @SerializedName("native")
    @Expose
    private String nativeAd;

    @SerializedName("feed_native")
    @Expose
    private String feedNativeAd;

    @SerializedName("inter1")
    @Expose
    private String interstitial1;

    @SerializedName("inter2")
    @Expose
    private String interstitial2;

    @SerializedName("msg")
    @Expose
    private String message;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("v_code")
    @Expose
    private int versionCode;

    @SerializedName("fb_verified")
    @Expose
    private boolean fbVerified;

    public String getAppOpenAd() {
        return appOpenAd;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getFeedNativeAd() {
        return feedNativeAd;
    }

    public String getInterstitial1() {
        return interstitial1;
    }

    public String getInterstitial2() {
        return interstitial2;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getNativeAd() {
        return nativeAd;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isFbVerified() {
        return fbVerified;
    }
}
