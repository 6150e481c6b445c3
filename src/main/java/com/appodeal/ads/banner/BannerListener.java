/*
 * Relays banner view events to the shared AdManager, tagging each report with the stored position,
 * callback and request wrapper. On load it first copies the ad's id into the wrapper and, when
 * response info is enabled, parsed response details too, then reports the load. Failures and
 * clicks are forwarded directly, and expand and collapse events are ignored.
 */
package com.appodeal.ads.banner;

import com.appodeal.ads.AdManager;
import com.appodeal.ads.AdRequest2;
import com.appodeal.ads.networks.ResponseInfoParser;
import com.b.c.ab;
import com.b.c.t;

class BannerListener implements ab.a  {
    private final AdRequest2 adWrapper;
    private final int position;
    private final int callback;

    BannerListener(AdRequest2 adWrapper, int position, int callback) {
        this.adWrapper = adWrapper;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onBannerLoaded(ab banner) {
        // Any exception while reading these details is caught and dropped, so the load is still
        // reported even if the id or response info could not be set.
        try {
            adWrapper.getAdInfo().setId(banner.getAdViewController().a_4.d());
            String impressionId = banner.getAdViewController().a_4.n();
            String pr = banner.getAdViewController().a_4.m();
            if (AdManager.responseInfoEnabled) {
                // The network config is looked up by using position as an index into
                // AdManager.networks.
                adWrapper.setResponseInfo(ResponseInfoParser.parse(AdManager.networks.get(position).config, impressionId, pr));
            }
        } catch (final Exception e) {
        }
        AdManager.getInstance().onAdLoaded(position, callback, adWrapper);
    }

    @Override
    public void onBannerFailed(ab banner, t errorCode) {
        AdManager.getInstance().onAdFailed(position, callback, adWrapper);
    }

    @Override
    public void onBannerExpanded(ab banner) {
    }

    @Override
    public void onBannerCollapsed(ab banner) {
    }

    @Override
    public void onBannerClicked(ab banner) {
        AdManager.getInstance().onAdClicked(position, adWrapper);
    }
}
