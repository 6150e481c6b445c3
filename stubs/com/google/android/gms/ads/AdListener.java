// Plain stand-in for the AdMob SDK (outside SDK), for runs and tests here: the ad events; every one does nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdClosed() { }

    public void onAdLeftApplication() { }

    public void onAdOpened() { }

    public void onAdClicked() { }

    public void onAdImpression() { }
}
