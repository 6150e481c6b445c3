/*
 * Passes interstitial-type video events from com.b.c.u on to the VideoManager singleton, using the
 * index and request numbers captured at construction. On load it stores the response data and, if
 * enabled, ad info, swallowing any exception so onLoaded still fires. Shown, clicked, dismissed
 * and finished events become onShown, onClicked, onClosed and onFinished.
 */
package com.appodeal.ads.video;

import com.appodeal.ads.FullscreenNetworkEntry;
import com.appodeal.ads.VideoManager;
import com.appodeal.ads.networks.AdInfoFactory;
import com.b.c.t;

class InterstitialListener implements com.b.c.u.a {
	private final FullscreenNetworkEntry ad;
	private final int placement;
	private final int index;

	/**
	 * placement is kept as index, which looks up VideoManager.networks. request is kept as
	 * placement, the second argument of onLoaded and onLoadFailed.
	 */
	InterstitialListener(FullscreenNetworkEntry ad, int placement, int request) {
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
			if (VideoManager.adInfoEnabled) {
				ad.setAdInfo(AdInfoFactory.create(VideoManager.networks.get(index).config, adId, eCPM));
			}
		} catch (Exception e) {
			// NOOP
		}
		// This runs after the try block whether it succeeded or not.
		VideoManager.get().onLoaded(index, placement, ad);
	}

	@Override
	public void onInterstitialFailed(com.b.c.u interstitial, t error) {
		VideoManager.get().onLoadFailed(index, placement, ad);
	}

	@Override
	public void onInterstitialShown(com.b.c.u interstitial) {
		VideoManager.get().onShown(index, ad);
	}

	@Override
	public void onInterstitialClicked(com.b.c.u interstitial) {
		VideoManager.get().onClicked(index, ad);
	}

	@Override
	public void onInterstitialDismissed(com.b.c.u interstitial) {
		VideoManager.get().onClosed(index, ad);
	}

	@Override
	public void onInterstitialFinished(com.b.c.u interstitial) {
		VideoManager.get().onFinished(index, ad);

	}
}
