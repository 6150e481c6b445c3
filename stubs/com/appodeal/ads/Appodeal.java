// Plain stand-in for the Appodeal SDK (outside SDK), for runs and tests here: cache answers "no fill"
// (onNativeFailedToLoad) unless a run or test handed an ad to deliverNext before it; the answer comes on the main looper.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class Appodeal {
    static NativeCallbacks callbacks = null;
    private static NativeAd nextAd = null;
    private static final List<NativeAd> loaded = new ArrayList<>();

    private Appodeal() { }

    /** Test/run hand-in: the next cache delivers this ad; one-shot. null clears it. */
    public static synchronized void deliverNext(NativeAd ad) {
        nextAd = ad;
    }

    public static void setAutoCacheNativeIcons(boolean on) { }

    public static void setAutoCacheNativeMedia(boolean on) { }

    public static void disableNetwork(Context context, String network) { }

    /**
     * Does nothing in this stub, whereas Appodeal's initialize starts the SDK and its ad networks
     * with the app key.
     */
    public static void initialize(Activity activity, String appKey, int adTypes) { }

    public static void setNativeCallbacks(NativeCallbacks cb) {
        callbacks = cb;
    }

    public static void setNativeAdType(Native.NativeAdType type) { }

    /**
     * adTypes and count are ignored here, so each cache yields at most one ad.
     */
    public static void cache(Activity activity, int adTypes, int count) {
        final NativeAd ad;
        synchronized (Appodeal.class) {
            ad = nextAd;
            nextAd = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (ad != null) {
                    synchronized (Appodeal.class) { loaded.add(ad); }
                }
                NativeCallbacks cb = callbacks;
                if (cb == null) return;
                if (ad != null) cb.onNativeLoaded();
                else cb.onNativeFailedToLoad();
            }
        });
    }

    /** Takes up to count of the loaded ads. */
    public static synchronized List<NativeAd> getNativeAds(int count) {
        List<NativeAd> list = new ArrayList<>();
        while (list.size() < count && !loaded.isEmpty()) list.add(loaded.remove(0));
        return list;
    }
}
