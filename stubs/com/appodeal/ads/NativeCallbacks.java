// Plain stand-in for the Appodeal SDK (outside SDK), for runs and tests here: the native ad events.
package com.appodeal.ads;

public interface NativeCallbacks {
    void onNativeLoaded();

    void onNativeFailedToLoad();

    void onNativeShown(NativeAd ad);

    void onNativeClicked(NativeAd ad);
}
