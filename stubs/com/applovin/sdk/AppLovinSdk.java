// Plain stand-in for the AppLovin SDK (outside SDK), for runs and tests here: a native ad load answers
// "no fill" (204) unless a run or test handed an ad to deliverNext before it; the answer comes on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.util.Collections;

public final class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private static AppLovinNativeAd nextAd = null;
    private final NativeAdService service = new NativeAdService();

    private AppLovinSdk() { }

    /**
     * The context is ignored and nothing is set up here, unlike the AppLovin SDK, which
     * initializes itself from it.
     */
    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    /** Test/run hand-in: the next loadNativeAds delivers this ad; one-shot. null clears it. */
    public static synchronized void deliverNext(AppLovinNativeAd ad) {
        nextAd = ad;
    }

    private static synchronized AppLovinNativeAd takeAd() {
        AppLovinNativeAd ad = nextAd;
        nextAd = null;
        return ad;
    }

    public NativeAdService getNativeAdService() {
        return service;
    }

    public static final class NativeAdService {
        private NativeAdService() { }

        /**
         * count is ignored, so at most one ad ever arrives in this stub.
         */
        public void loadNativeAds(int count, final AppLovinNativeAdLoadListener listener) {
            final AppLovinNativeAd ad = takeAd();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (listener == null) return;
                    if (ad != null) listener.onNativeAdsLoaded(Collections.singletonList(ad));
                    else listener.onNativeAdsFailedToLoad(204);
                }
            });
        }
    }
}
