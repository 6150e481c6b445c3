/*
 * Loads and shows video ads for VideoManager in one of two modes chosen by the config type: an
 * interstitial through com.b.c.u, or a rewarded video through the static aa calls. getInstance
 * lazily creates one static entry, with an adapter only when permissions are held. load stores the
 * mode and key in fields that show later reads, so load must come first.
 */
package com.appodeal.ads.video;

import android.app.Activity;
import android.location.Location;

import com.appodeal.ads.AdFlags;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.FullscreenAdapter;
import com.appodeal.ads.FullscreenNetworkEntry;
import com.appodeal.ads.VideoManager;
import com.b.c.aa;
import com.b.c.bq;
import com.b.c.z;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoNetwork extends FullscreenAdapter {
	private static FullscreenNetworkEntry interstitialAd;
	com.b.c.u interstitial;
	String adType;
	private String mopubKey;
	
    /**
     * This is not synchronized, and only the first call's arguments take effect.
     */
    public static FullscreenNetworkEntry getInstance(String appKey, String[] permissions) {
    	if (interstitialAd == null) {
			VideoNetwork instance = null;
	        if (AdUtils.hasPermissions(permissions)) {
	        	instance = new VideoNetwork();
	        }
	        interstitialAd = new FullscreenNetworkEntry(appKey, getActivityClassNames(), instance).init();
		}
    	return interstitialAd;
    }

    private static String[] getActivityClassNames() {
		return new String[] {
				"com.mopub.mobileads.MoPubActivity",
				"com.mopub.common.MoPubBrowser",
				"com.mopub.mobileads.MraidActivity",
				"com.mopub.mobileads.MraidVideoPlayerActivity"
		};
	}

	@Override
	public void load(Activity activity, int placement, int request) throws JSONException {
		this.interstitialAd.setAdInfo(null);

		JSONObject data = VideoManager.networks.get(placement).config;
		this.mopubKey = data.getString("mopub_key");
		// For example, type "rewarded" goes to showRewarded, a missing type defaults to
		// "interstitial", and "banner" hits the default case. The default case reports
		// onLoadFailed(placement, request) at once, the same argument order the listeners use.
		adType = VideoManager.networks.get(placement).config.optString("type", "interstitial");
		switch (adType) {
			case "interstitial":
				showInterstitial(activity, placement, request, mopubKey);
				break;
			case "rewarded":
				showRewarded(activity, placement, request, mopubKey);
				break;
			default:
				VideoManager.get().onLoadFailed(placement, request, interstitialAd);
				break;
		}

	}
	
	@Override
	public void show(Activity activity, int request) {
		bq.a_5 = false;
		// adType is set only by load. Switching on a null String throws NullPointerException, and
		// an unknown type shows nothing.
		switch (adType) {
			case "interstitial":
				interstitial.g();
				break;
			case "rewarded":
				// aa.b runs only when aa.a returns true for the same key. Otherwise show does
				// nothing.
				if (aa.a(mopubKey)) {
					aa.b(mopubKey);
				}
				break;
		}
	}

	/**
	 * This requests a rewarded ad. aa.a(activity) runs first, then a RewardedVideoListener is
	 * registered, and finally aa.a(key, builder) is called.
	 */
	void showRewarded(Activity activity, int placement, int request, String mopubKey) {
		z.b builder = null;

		aa.a(activity);
		//Requesting mediation rewarded video
		if (AdFlags.userDataDisabled) {
			//noop
		} else {
			String keywords = AdUtils.getUserData(activity).getKeywords();
			Location location = AdUtils.getLocation(activity);
			// Location is passed only when keywords are non-null. If user data is disabled or
			// keywords are null, the builder stays null.
			if (keywords != null) {
				//Set keywords and user's location
				builder = new z.b(keywords, location, null);
			}
		}


		//Set listener and place id for rewarded video
		aa.a(new RewardedVideoListener(interstitialAd, placement, request));
		aa.a(mopubKey, builder);
	}

	/**
	 * This replaces the interstitial field that show uses, attaches an InterstitialListener, and
	 * adds keywords only when user data is enabled and keywords exist. f() then starts the load.
	 */
	void showInterstitial(final Activity activity, final int placement, final int request, String mopubId) {
		//Requesting mediation interstitial
		interstitial = new com.b.c.u(activity, mopubId);
		interstitial.a(new InterstitialListener(interstitialAd, placement, request));

		if (AdFlags.userDataDisabled) {
			// NOOP
		} else {
			String keywords = AdUtils.getUserData(activity).getKeywords();
			if (keywords != null) {
				interstitial.a(keywords);
			}
		}

		interstitial.f();
	}
}
