/*
 * Passes interstitial events from a com.b.c.u instance on to the InterstitialManager singleton,
 * tagged with the captured index and request numbers. When an ad loads, the response data and, if
 * enabled, ad info are stored on the entry. Extraction errors are swallowed so the load is still
 * reported. Shown, clicked, dismissed and finished events map to onShown, onClicked, onClosed and
 * onFinished.
 */
package com.appodeal.ads.interstitial2;

import com.appodeal.ads.FullscreenNetworkEntry;
import com.appodeal.ads.InterstitialManager;
import com.appodeal.ads.networks.AdInfoFactory;
import com.b.c.t;

class SimpleInterstitialListener implements com.b.c.u.a {
	private final FullscreenNetworkEntry ad;
	private final int placement;
	private final int index;

	/**
	 * The placement argument becomes index, used to look up InterstitialManager.networks. The
	 * request argument becomes placement, passed only to onLoaded and onLoadFailed.
	 */
	SimpleInterstitialListener(FullscreenNetworkEntry ad, int placement, int request) {
		this.ad = ad;
		this.index = placement;
		this.placement = request;
	}

	@Override
	public void onInterstitialLoaded(com.b.c.u interstitial) {
		try {
			ad.getResponseStore().setResponse(interstitial.a_4.getAdViewController().a_4.d());

			String adId = interstitial.a_4.getAdViewController().a_4.n();
			String eCPM = interstitial.a_4.getAdViewController().a_4.m();
			if (InterstitialManager.adInfoEnabled) {
				ad.setAdInfo(AdInfoFactory.create(InterstitialManager.networks.get(index).config, adId, eCPM));
			}
		} catch (Exception e) {
			// NOOP
		}
		// This is reached whether or not the extraction above threw, so the manager always hears
		// about a load.
		InterstitialManager.get().onLoaded(index, placement, ad);
	}

	@Override
	public void onInterstitialFailed(com.b.c.u interstitial, t error) {
		InterstitialManager.get().onLoadFailed(index, placement, ad);
	}

	@Override
	public void onInterstitialShown(com.b.c.u interstitial) {
		InterstitialManager.get().onShown(index, ad);
	}

	@Override
	public void onInterstitialClicked(com.b.c.u interstitial) {
		InterstitialManager.get().onClicked(index, ad);
	}

	@Override
	public void onInterstitialDismissed(com.b.c.u interstitial) {
		InterstitialManager.get().onClosed(index, ad);
	}

	@Override
	public void onInterstitialFinished(com.b.c.u interstitial) {
		InterstitialManager.get().onFinished(index, ad);
	}
}
