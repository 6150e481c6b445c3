// Plain stand-in for the AppLovin SDK (outside SDK), for runs and tests here: the native ad load answer (204 = no fill).
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> ads);

    void onNativeAdsFailedToLoad(int errorCode);
}
