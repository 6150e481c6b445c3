/*
 * Passes banner ad events on to the shared BannerManager singleton for one network entry, tagging
 * each event with the two numbers captured at construction. When a banner loads, it first stores
 * response data and, if enabled, ad info on the entry. Any exception there is swallowed, so the
 * load is still reported. Expand and collapse events are ignored.
 */
package com.appodeal.ads.banner2;

import com.appodeal.ads.BannerManager;
import com.appodeal.ads.BannerNetworkEntry;
import com.appodeal.ads.networks.AdInfoFactory;
import com.b.c.ab;
import com.b.c.t;

class BannerListener implements ab.a {
	private final BannerNetworkEntry ad;
	private final int placement;
	private final int index;

	/**
	 * The placement argument is stored as index, which selects the BannerManager.networks config.
	 * The request argument is stored as placement and becomes the second argument of onLoaded and
	 * onLoadFailed.
	 */
	BannerListener(BannerNetworkEntry ad, int placement, int request) {
		this.ad = ad;
		this.index = placement;
		this.placement = request;
	}

	public void onBannerLoaded(ab bannerView) {
		try {
			this.ad.getResponseStore().setResponse(bannerView.getAdViewController().a_4.d());

			String adId = bannerView.getAdViewController().a_4.n();
			String eCPM = bannerView.getAdViewController().a_4.m();
			if (BannerManager.adInfoEnabled) {
				ad.setAdInfo(AdInfoFactory.create(BannerManager.networks.get(index).config, adId, eCPM));
			}
		} catch (Exception e) {
			// NOOP
		}
		// This runs even when the try block throws an Exception, so a failed response or ad-info
		// extraction never hides a successful load.
		BannerManager.get().onLoaded(index, placement, ad);
	}

	@Override
	public void onBannerFailed(ab bannerView, t errorStatus) {
		BannerManager.get().onLoadFailed(index, placement, ad);
	}

	@Override
	public void onBannerClicked(ab bannerView) {
		BannerManager.get().onClicked(index, ad);
	}

	public void onBannerExpanded(ab bannerView) {
		// NOOP
	}

	public void onBannerCollapsed(ab bannerView) {
		// NOOP
	}
}
