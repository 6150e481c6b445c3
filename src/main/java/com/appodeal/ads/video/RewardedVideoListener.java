/*
 * Implements the y callbacks for rewarded video and reports them to VideoManager, using the index
 * and request numbers captured at construction. On a successful load, it pulls a response string
 * out of internal SDK objects by reflection, stores it on the entry, and adds ad info if enabled,
 * before reporting onLoaded. Playback errors are ignored, and completion is reported as onFinished
 * without looking at the reward.
 */
package com.appodeal.ads.video;

import com.appodeal.ads.AdUtils;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.FullscreenNetworkEntry;
import com.appodeal.ads.VideoManager;
import com.appodeal.ads.networks.AdInfoFactory;
import com.b.c.t;
import com.b.c.x;
import com.b.c.y;
import com.b.c.z;

import java.lang.reflect.Method;
import java.util.Set;

class RewardedVideoListener implements y {
	private final FullscreenNetworkEntry ad;
	private final int placement;
	private final int index;

	/**
	 * The placement argument becomes index for the VideoManager.networks lookup, and request
	 * becomes placement.
	 */
	RewardedVideoListener(FullscreenNetworkEntry ad, int placement, int request) {
		this.ad = ad;
		this.index = placement;
		this.placement = request;
	}
	
	@Override
	public void onRewardedVideoLoadSuccess(String adUnitId) {
		try {
			// getVastResponse returns null when reflection fails, and that null is then stored as
			// the response.
			String vastResponse = getVastResponse(adUnitId);
			ad.getResponseStore().setResponse(vastResponse);
			
			if (VideoManager.adInfoEnabled) {
				// This uses the two-argument create, passing the ad unit id instead of an id and
				// eCPM pair.
				ad.setAdInfo(AdInfoFactory.create(VideoManager.networks.get(index).config, adUnitId));	
			}
		} catch (Exception e) {
			//NOOP
		}
		VideoManager.get().onLoaded(index, placement, ad);
	}

	@Override
	public void onRewardedVideoLoadFailure(String adUnitId, t errorCode) {
		VideoManager.get().onLoadFailed(index, placement, ad);
	}

	@Override
	public void onRewardedVideoStarted(String adUnitId) {
		VideoManager.get().onShown(index, ad);
	}

	@Override
	public void onRewardedVideoPlaybackError(String adUnitId, t errorCode) {
		//NOOP
	}

	@Override
	public void onRewardedVideoClicked(String adUnitId) {
		VideoManager.get().onClicked(index, ad);
	}

	@Override
	public void onRewardedVideoClosed(String adUnitId) {
		VideoManager.get().onClosed(index, ad);
	}

	@Override
	public void onRewardedVideoCompleted(Set<String> adUnitIds, com.b.a.v reward) {
		// Neither the ad unit set nor the reward object is inspected. Every completion becomes
		// onFinished.
		VideoManager.get().onFinished(index, ad);
	}

	// Reads the VAST response of the loaded rewarded video through reflection on the SDK internals
	private String getVastResponse(String adUnitId) {
		try {
			// getDeclaredMethod finds only methods declared on z itself, and setAccessible allows
			// calling a non-public one. invoke gets a null receiver, so a must be static;
			// otherwise the resulting exception is caught below.
			Method getInstance = z.class.getDeclaredMethod("a");
			if (getInstance != null) {
				getInstance.setAccessible(true);
				Object instance = getInstance.invoke(null);
				if (instance != null) {
					Method getCustomEvent = instance.getClass().getDeclaredMethod("getCustomEvent", String.class);
					if (getCustomEvent != null) {
						getCustomEvent.setAccessible(true);
						Object result = getCustomEvent.invoke(instance, adUnitId);											
						// Only a result of type x is read further. Anything else, including null,
						// falls through to return null.
						if (result instanceof x) {
							Object vastController = AdUtils.getFieldValue((x) result, "mRewardedVastVideoInterstitial", false, 0);
							String vastResponse = (String) AdUtils.getFieldValue(vastController, "mVastResponse", true, 1);
							return vastResponse;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any reflection exception is logged, and the method returns null.
			Appodeal.logException(e);
		}		
		return null;
	}
}
