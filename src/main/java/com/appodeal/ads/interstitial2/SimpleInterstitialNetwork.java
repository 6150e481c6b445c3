/*
 * Loads and shows standard interstitials through com.b.c.u for InterstitialManager. getInstance
 * lazily creates one static FullscreenNetworkEntry, with an adapter only when permissions are
 * granted, and registers the listed activity class names with it. load must precede show: load
 * builds the interstitial, attaches a SimpleInterstitialListener and starts it with f(), and show
 * then calls g() on that same object.
 */
package com.appodeal.ads.interstitial2;

import android.app.Activity;

import com.appodeal.ads.AdFlags;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.FullscreenAdapter;
import com.appodeal.ads.FullscreenNetworkEntry;
import com.appodeal.ads.InterstitialManager;
import com.b.c.bq;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleInterstitialNetwork extends FullscreenAdapter {
	private static FullscreenNetworkEntry interstitialAd;
	com.b.c.u interstitial;
	
    /**
     * This is not synchronized, and only the first call's appKey and permissions take effect. The
     * same entry is returned afterwards.
     */
    public static FullscreenNetworkEntry getInstance(String appKey, String[] permissions) {
    	if (interstitialAd == null) {
			SimpleInterstitialNetwork instance = null;
	        if (AdUtils.hasPermissions(permissions)) {
	        	instance = new SimpleInterstitialNetwork();
	        }
	        interstitialAd = new FullscreenNetworkEntry(appKey, getActivityClassNames(), instance).init();
		}
    	return interstitialAd;
    }

    /**
     * A new array is built on each call. It is used only when the entry is first created.
     */
    private static String[] getActivityClassNames() {
		return new String[] {
				"com.mopub.mobileads.MoPubActivity",
				"com.mopub.common.MoPubBrowser",
				"com.mopub.mobileads.MraidActivity",
				"com.mopub.mobileads.MraidVideoPlayerActivity"
		};
	}

	/**
	 * This writes to the static entry, so getInstance must have run. A missing key in the indexed
	 * config throws JSONException before the interstitial field is replaced.
	 */
	@Override
	public void load(Activity activity, int placement, int request) throws JSONException {
		this.interstitialAd.setAdInfo(null);

		JSONObject data = InterstitialManager.networks.get(placement).config;
		String mopubId = data.getString("mopub_key");
			
		//Requesting mediation interstitial		
		interstitial = new com.b.c.u(activity, mopubId);
		// The listener is attached before f() starts the load.
		interstitial.a(new SimpleInterstitialListener(interstitialAd, placement, request));
		
		if (AdFlags.userDataDisabled) {
			//NOOP
		} else {
			String keywords = AdUtils.getUserData(activity).getKeywords();
			if (keywords != null) {
				interstitial.a(keywords);
			}
		}
		
		interstitial.f();
	}
	
	@Override
	public void show(Activity activity, int request) {
		// This sets the static bq.a_5 to true. VideoNetwork.show sets it to false, so its value
		// follows whichever adapter showed last. interstitial is null until load runs.
		bq.a_5 = true;
		interstitial.g();
	}
}
