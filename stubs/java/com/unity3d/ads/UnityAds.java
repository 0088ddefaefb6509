// Stand-in for Unity Ads 3.x: com.unity3d.ads.UnityAds, with the members the app calls. No ad
// service here: initialize records the game id, nothing is ever ready, and show reports an error
// to the listeners, as the SDK does for a placement that is not ready.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    public enum UnityAdsError {NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR}

    private static final CopyOnWriteArrayList<IUnityAdsListener> listeners = new CopyOnWriteArrayList<>();
    private static String gameId;

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        UnityAds.gameId = gameId;
    }

    /**
     * Always false here; Unity Ads returns true once the placement has an ad loaded.
     */
    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsError(gameId == null ? UnityAdsError.NOT_INITIALIZED : UnityAdsError.SHOW_ERROR,
                    "Placement " + placementId + " is not ready");
        }
    }
}
