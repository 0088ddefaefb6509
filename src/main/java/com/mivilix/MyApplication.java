/*
 * Sets up process-wide services when the app starts and holds the ad state that activities share
 * through the single instance. onCreate builds a 100 MB least-recently-used media cache, applies
 * locale, theme and storage path, starts push messaging and two ad SDKs, and then requests remote
 * settings with a key from the native library. When that request succeeds, the returned values
 * fill the public key and unit-id fields, and interstitial, app-open and native ad loads start.
 * Loaded ads sit in public fields until an activity shows them. Each full-screen ad clears its
 * field once shown and loads a replacement after it is dismissed or fails to show.
 */
package com.mivilix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivilix.model.AdConfig;
import com.mivilix.notification.NotificationOpenedHandler;
import com.mivilix.notification.NotificationReceivedHandler;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.utils.BaseUtils;
import com.mivilix.utils.LocaleHelper;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.ThemeHelper;
import com.onesignal.OneSignal;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Activities reach the shared ads and settings through getInstance, which returns null until
 * onCreate has assigned it.
 */
public class MyApplication extends Application {


    public static int screenWidth = 0;
    public static int retryCount = 0;

    static {
        // Runs when the class is initialised, so the library is present before getData is first
        // called from onCreate.
        System.loadLibrary("native-lib");
    }

    /**
     * These keys and unit ids stay null until fetchAppInfo succeeds, and they are only written in
     * its success callback.
     */
    public String apiKey;
    public String appKey;
    public String appSecret;
    public String interstitialUnitId;
    public String bannerUnitId;
    public String appOpenUnitId;
    public String splashUnitId;
    public String nativeUnitId;

    /**
     * Defaults to false and is only set from the remote settings response.
     */
    public boolean adsEnabled;
    public int configId;
    public int minVersion;
    /**
     * Reset to false when a native load starts and set to true on failure, so callers can tell a
     * pending load from a failed one.
     */
    public boolean nativeAdFailed = false;
    /**
     * Created once in onCreate and shared by media players through the instance.
     */
    public SimpleCache mediaCache;
    SessionPreferences appHelper;
    private static MyApplication instance;
    /**
     * Each ad field is null while no ad is ready: set on load, cleared on load failure or once
     * shown.
     */
    public com.google.android.gms.ads.appopen.AppOpenAd appOpenAd;
    public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
    public com.google.android.gms.ads.nativead.NativeAd nativeAd;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Does nothing when no app-open ad has loaded.
     */
    public void showAppOpenAd(AppCompatActivity activity) {
        if (appOpenAd != null) {
            appOpenAd.show(activity);
        }
    }
    /**
     * Falls back to the Unity placement 50 ms later, and only if that placement reports ready;
     * otherwise nothing is shown. The no-argument Handler binds to the calling thread's Looper, so
     * this must be called from a thread that has one, such as the UI thread.
     */
    public void showInterstitialAd(AppCompatActivity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(
                    () -> {
                        if (UnityAds.isReady("Interstitial_Android")) {
                            UnityAds.show(activity, "Interstitial_Android");
                        }
                    }, 50);
        }
    }

    /**
     * Uses appOpenUnitId as it stands at call time, so it must run after fetchAppInfo has filled
     * the unit ids.
     */
    public void loadAppOpenAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        com.google.android.gms.ads.appopen.AppOpenAd.load(this, appOpenUnitId, adRequest, 1, new com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // There is no retry here, so the field stays null until something calls
                // loadAppOpenAd again.
                appOpenAd = null;
            }

            @Override
            public void onAdLoaded(com.google.android.gms.ads.appopen.AppOpenAd ad) {
                appOpenAd = ad;
                // At most one app-open ad is held: showing it clears the field, and a dismissal or
                // a failed show starts the next load.
                appOpenAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadAppOpenAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        loadAppOpenAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing on show keeps showAppOpenAd from showing the same ad a second
                        // time while the replacement loads.
                        appOpenAd = null;
                    }
                });

            }
        });
    }

    public void fetchAppInfo() {
        // The request runs on the io scheduler and its result arrives on the main thread, so the
        // field writes and ad loads below happen on the main thread.
        ApiClient.getApiService().getAppInfo(MyApplication.getData(57))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AdConfig>() {
                    // The Disposable is not kept, so the request cannot be cancelled once started.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AdConfig response) {
                        //store the response values
                        configId = response.getVersionCode();
                        appKey = response.getMessage();
                        appSecret = response.getButtonName();
                        apiKey = response.getLink();
                        minVersion = response.getShowCount();
                        interstitialUnitId = response.getInterstitial1();
                        bannerUnitId = response.getInterstitial2();
                        appOpenUnitId = response.getAppOpenAd();
                        splashUnitId = response.getNativeAd();
                        nativeUnitId = response.getFeedNativeAd();
                        adsEnabled = response.isFbVerified();
                        loadInterstitialAd();
                        loadAppOpenAd();
                        loadNativeAd();


                    }

                    // On failure every field keeps its earlier value, which is null on a first
                    // run, and no ad load starts.
                    @Override
                    public void onError(Throwable e) {


                    }
                });
    }

    /**
     * Reads interstitialUnitId at call time, so called before fetchAppInfo succeeds it requests a
     * null unit id.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, interstitialUnitId, adRequest, new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load is not retried here; showInterstitialAd then falls back to Unity.
                interstitialAd = null;
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                // Same cycle as the app-open ad: the field is cleared when shown, and dismissal or
                // a failed show loads the next one.
                interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                });
            }
        });
    }

    public void loadNativeAd() {
        // Cleared first so a flag left over from an earlier failure does not hide this attempt.
        nativeAdFailed = false;
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false).build();
        com.google.android.gms.ads.nativead.NativeAdOptions adOptions = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(3).setAdChoicesPlacement(1).build();
        // falls back to the sample native video unit when none is configured
        String unitId = nativeUnitId == null ? "/6499/example/native-video" : nativeUnitId;
        com.google.android.gms.ads.AdLoader adLoader = new com.google.android.gms.ads.AdLoader.Builder(this, unitId)
                .withNativeAdOptions(adOptions).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // The newest loaded ad replaces any previous one in the field.
                        if (MyApplication.this.nativeAd != null) {
                            MyApplication.this.nativeAd = null;
                        }
                        MyApplication.this.nativeAd = nativeAd;
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Only the flag records the failure; nativeAd keeps whatever ad it last
                        // held.
                        nativeAdFailed = true;
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every context built from this base uses the English locale, whatever the device setting.
        super.attachBaseContext(LocaleHelper.attachLocale(base, "en"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns a value from the native library by index; onCreate and fetchAppInfo call it only
     * after the static block has loaded the library.
     */
    public static native String getData(int index);


    @Override
    public void onCreate() {
        super.onCreate();
        // 100 × 1024 × 1024 = 104,857,600 bytes, which fits in an int before being widened to
        // long; the evictor drops least recently used media once the cache passes that size.
        long maxCacheSize = 100 * 1024 * 1024;
        LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(maxCacheSize);
        // A SimpleCache locks its folder, and a second instance on the same folder fails, so the
        // cache is only built when none exists.
        if (mediaCache == null) {
            mediaCache = new SimpleCache(getCacheDir(), evictor, new com.google.android.exoplayer2.database.StandaloneDatabaseProvider(this));
        }
        BaseUtils.init(this);
        // Assigned after BaseUtils.init, so code run by init cannot yet use getInstance.
        instance = this;
        FirebaseAnalytics.getInstance(this);
        appHelper = new SessionPreferences();
        // Applied before any activity starts, so the first screen already uses the stored theme.
        ThemeHelper.applyTheme(new PermanentPreferences().getTheme());
        // The storage path (read by share, duet, camera and trim) is the app's own storage folder.
        new PermanentPreferences().setPath(getExternalFilesDir(null).getAbsolutePath());

        // The context is given before the app id and handlers are set.
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.setNotificationWillShowInForegroundHandler(new NotificationReceivedHandler(this));
        OneSignal.setNotificationOpenedHandler(new NotificationOpenedHandler(this));
        // The device is unsubscribed from push while the user has notifications turned off.
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
        // The completion listener is empty, so ad loads do not wait for initialisation to finish.
        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
            }
        });
        // Every callback is empty; the listener is registered, but no readiness or finish event
        // changes app state.
        IUnityAdsListener listener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {

            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            }
        };
        UnityAds.addListener(listener);
        // The last argument turns test mode off, so live Unity ads are requested.
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false);
        // Called last, after both ad SDKs are initialised; the ad loads it starts run only in its
        // success callback.
        fetchAppInfo();

    }

}
