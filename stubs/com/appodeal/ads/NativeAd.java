// Plain stand-in for the Appodeal SDK (outside SDK), for runs and tests here: a native ad built from plain values;
// a click on the registered view opens the click URL with an ACTION_VIEW Intent.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

public class NativeAd {
    private final String title, description, callToAction, clickUrl;
    private final float rating;
    private final Bitmap icon, image;
    private final boolean video;
    private View registered = null;

    /** Any value may be null; video = true makes the app show a NativeMediaView (filled with the image). */
    public NativeAd(String title, String description, float rating, String callToAction,
                    Bitmap icon, Bitmap image, boolean video, String clickUrl) {
        this.title = title;
        this.description = description;
        this.rating = rating;
        this.callToAction = callToAction;
        this.icon = icon;
        this.image = image;
        this.video = video;
        this.clickUrl = clickUrl;
    }

    public Bitmap getIcon() { return icon; }

    public String getTitle() { return title; }

    public float getRating() { return rating; }

    public String getDescription() { return description; }

    public boolean containsVideo() { return video; }

    public Bitmap getImage() { return image; }

    public String getCallToAction() { return callToAction; }

    /**
     * Only paints the image as the view's background, whereas Appodeal plays the ad's media, video
     * included, in this view.
     */
    public void setNativeMediaView(NativeMediaView view) {
        if (view != null && image != null) view.setBackground(new BitmapDrawable(view.getResources(), image));
    }

    public void registerViewForInteraction(View view) {
        registered = view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NativeCallbacks cb = Appodeal.callbacks;
                if (cb != null) cb.onNativeClicked(NativeAd.this);
                if (clickUrl == null || clickUrl.length() == 0) return;
                Context context = v.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        NativeCallbacks cb = Appodeal.callbacks;
        if (cb != null) cb.onNativeShown(this);
    }

    public void unregisterViewForInteraction() {
        if (registered != null) registered.setOnClickListener(null);
        registered = null;
    }
}
