// Stand-in for Unity Ads 3.x: com.unity3d.ads.IUnityAdsListener. No ad service here, so the
// listener is kept but no placement ever becomes ready.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
