/*
 * Forwards interstitial events from u to InterstitialManager, each tagged with the stored position
 * and request wrapper; load and failure reports also carry callback. On load it copies the ad id
 * into the wrapper and, when response info is enabled, parsed response details too, before
 * reporting. Failure and dismissal call interstitial.l() before notifying the manager, and finish
 * events are ignored.
 */
package com.appodeal.ads.interstitial;

import com.appodeal.ads.InterstitialAdRequest;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.networks.ResponseInfoParser;
import com.b.c.t;
import com.b.c.u;

class InterstitialListener implements u.a  {
    private final InterstitialAdRequest adWrapper;
    private final int position;
    private final int callback;

    InterstitialListener(InterstitialAdRequest adWrapper, int position, int callback) {
        this.adWrapper = adWrapper;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onInterstitialLoaded(u interstitial) {
        // Any exception while reading these details is caught and dropped, so the load is still
        // reported.
        try {
            adWrapper.getAdInfo().setId(interstitial.a_4.getAdViewController().a_4.d());
            String impressionId = interstitial.a_4.getAdViewController().a_4.n();
            String pr = interstitial.a_4.getAdViewController().a_4.m();
            if (InterstitialManager.responseInfoEnabled) {
                // The network config is found by using position as an index into
                // InterstitialManager.networks.
                adWrapper.setResponseInfo(ResponseInfoParser.parse(InterstitialManager.networks.get(position).config, impressionId, pr));
            }
        } catch (final Exception e) {
        }
        InterstitialManager.getInstance().onAdLoaded(position, callback, adWrapper);
    }

    @Override
    public void onInterstitialFailed(u interstitial, t errorCode) {
        interstitial.l();
        InterstitialManager.getInstance().onAdFailed(position, callback, adWrapper);
    }

    @Override
    public void onInterstitialShown(u interstitial) {
        InterstitialManager.getInstance().onAdShown(position, adWrapper);
    }

    @Override
    public void onInterstitialFinished(u interstitial) {
    }

    @Override
    public void onInterstitialClicked(u interstitial) {
        InterstitialManager.getInstance().onAdClicked(position, adWrapper);
    }

    @Override
    public void onInterstitialDismissed(u interstitial) {
        interstitial.l();
        InterstitialManager.getInstance().onAdClosed(position, adWrapper);
    }
}
