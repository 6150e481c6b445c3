/*
 * Loads one banner through an ab view, exposes that view as the banner view, and reports results
 * through a BannerListener. getInstance lazily builds one shared AdRequest2; its adapter is null
 * when AdUtils.isAvailable rejects the params, and later calls return the same request whatever
 * network or params they pass. loadAd writes to that static instance, so getInstance must have run
 * first.
 */
package com.appodeal.ads.banner;

import android.app.Activity;
import android.view.ViewGroup;

import com.appodeal.ads.AdFlags;
import com.appodeal.ads.AdManager;
import com.appodeal.ads.AdRequest2;
import com.appodeal.ads.AdUtils;
import com.appodeal.ads.BaseNetworkAdapter;
import com.b.c.ab;

import org.json.JSONException;

public class MopubBannerAdapter extends BaseNetworkAdapter {
    private static AdRequest2 instance;
    private ab bannerView;

    public static AdRequest2 getInstance(String network, String[] params) {
        if (MopubBannerAdapter.instance == null) {
            MopubBannerAdapter adapter = AdUtils.isAvailable(params) ? new MopubBannerAdapter() : null;
            MopubBannerAdapter.instance = new AdRequest2(network, adapter).build();
        }
        return MopubBannerAdapter.instance;
    }

    @Override
    public void loadAd(Activity activity, int callback, int position) throws JSONException {
        // Clears response info from any earlier load before the new load starts.
        MopubBannerAdapter.instance.setResponseInfo(null);
        // getString throws JSONException when the key is absent, and that exception leaves loadAd
        // before any view is made.
        String key = AdManager.networks.get(callback).config.getString("mopub_key");
        // Width and height default to 320 by 50 when the config omits them.
        int width = AdManager.networks.get(callback).config.optInt("width", 320);
        height = AdManager.networks.get(callback).config.optInt("height", 50);
        // A size over the manager's maximum in either dimension fails at once without creating a
        // view; for example, a 728 by 90 config fails when the maximum width is 320.
        if (width <= AdManager.getMaxWidth() && height <= AdManager.getMaxHeight()) {
            bannerView = new ab(activity);
            bannerView.setAdUnitId(key);
            // With autorefresh off, the view loads only when this method asks it to.
            bannerView.setAutorefreshEnabled(false);
            bannerView.setBannerAdListener(new BannerListener(instance, callback, position));

            // Keywords and location are sent only while targeting is enabled, and null keywords
            // are skipped.
            if (!AdFlags.targetingDisabled) {
                String keywords = AdUtils.getUserSettings(activity).getKeywords();
                if (keywords != null) {
                    bannerView.setKeywords(keywords);
                }
                bannerView.setLocation(AdUtils.getLocation(activity));
            }
            bannerView.b();
        } else {
            AdManager.getInstance().onAdFailed(callback, position, instance);
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.c();
            // Clearing the field makes a second destroy call do nothing and makes getBannerView
            // return null afterwards.
            bannerView = null;
        }
    }

    @Override
    public ViewGroup getBannerView() {
        return bannerView;
    }
}
