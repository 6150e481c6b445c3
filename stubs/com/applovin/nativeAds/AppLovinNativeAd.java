// Plain stand-in for the AppLovin SDK (outside SDK), for runs and tests here: a native ad built from plain values;
// launchClickTarget opens the click URL with an ACTION_VIEW Intent.
package com.applovin.nativeAds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLovinNativeAd {
    private final String title, description, ctaText, iconUrl, imageUrl, videoUrl, clickUrl;
    private final float starRating;

    /** Any text may be null; iconUrl, imageUrl and videoUrl are file URLs (file:///...) as the app reads them. */
    public AppLovinNativeAd(String title, String description, float starRating, String ctaText,
                            String iconUrl, String imageUrl, String videoUrl, String clickUrl) {
        this.title = title;
        this.description = description;
        this.starRating = starRating;
        this.ctaText = ctaText;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.clickUrl = clickUrl;
    }

    public String getIconUrl() { return iconUrl; }

    public String getTitle() { return title; }

    public float getStarRating() { return starRating; }

    public String getDescriptionText() { return description; }

    public String getVideoUrl() { return videoUrl; }

    public String getImageUrl() { return imageUrl; }

    public String getCtaText() { return ctaText; }

    /**
     * Does nothing in this stub, whereas the AppLovin SDK reports the impression to its servers.
     */
    public void trackImpression() { }

    /**
     * Here this only opens the URL, whereas the AppLovin SDK also records the click.
     */
    public void launchClickTarget(Context context) {
        if (clickUrl == null || clickUrl.length() == 0) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
