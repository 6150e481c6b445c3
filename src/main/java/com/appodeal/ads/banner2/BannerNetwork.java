/*
 * Loads banners through an ab instance and hands them to BannerManager. getInstance lazily builds
 * one static BannerNetworkEntry and attaches an adapter only when the given permissions are held.
 * load clears old ad info, configures a fresh view from the indexed network config and a
 * BannerListener, then starts the request with b(). getView returns that view until destroy
 * releases it.
 */
package com.appodeal.ads.banner2;

import android.app.Activity;
import android.view.ViewGroup;

import com.appodeal.ads.AdFlags;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.BannerAdapter;
import com.appodeal.ads.BannerManager;
import com.appodeal.ads.BannerNetworkEntry;
import com.b.c.ab;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerNetwork extends BannerAdapter {
	private static BannerNetworkEntry cachedAd;
	private ab bannerView;
	
	/**
	 * This is not synchronized. The first call creates the entry, and later calls return it
	 * unchanged even if appKey or permissions differ. Without permissions, the entry holds a null
	 * adapter.
	 */
	public static BannerNetworkEntry getInstance(String appKey, String[] permissions) {
		if (cachedAd == null) {
			BannerNetwork instance = null;
	        if (AdUtils.hasPermissions(permissions)) {
	        	instance = new BannerNetwork();
	        }
	        cachedAd = new BannerNetworkEntry(appKey, instance).init();
		}
		return cachedAd;
	}	
	
	@Override
	public ViewGroup getView() {
		return bannerView;
	}
	
	
	@Override
	public void destroy() {
		if (bannerView != null) {
			bannerView.c();
			bannerView = null;
		}
	}
	
	
	/**
	 * getInstance must run first, because this method writes to cachedAd. A missing key in the
	 * config throws JSONException before any view is created.
	 */
	@Override
	public void load(Activity activity, int placement, int request) throws JSONException {
		cachedAd.setAdInfo(null);

		JSONObject data = BannerManager.networks.get(placement).config;
		String mopubId = data.getString("mopub_key");

		// Each load replaces bannerView with a new instance. The previous one gets c() only if
		// destroy ran before this call.
		bannerView = new ab(activity);
		bannerView.setAdUnitId(mopubId);
		bannerView.setAutorefreshEnabled(false);
		bannerView.setBannerAdListener(new BannerListener(cachedAd, placement, request));
		
		// With user data disabled, neither keywords nor location reach the view. Otherwise
		// location is set even when keywords are null.
		if (AdFlags.userDataDisabled) {
			// NOOP
		} else {
			String keywords = AdUtils.getUserData(activity).getKeywords();
			if (keywords != null) {
				bannerView.setKeywords(keywords);
			}
			bannerView.setLocation(AdUtils.getLocation(activity));
		}

		bannerView.b();
	}
}
