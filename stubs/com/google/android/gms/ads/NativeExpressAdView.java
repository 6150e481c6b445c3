// Plain stand-in for the AdMob SDK (outside SDK), for runs and tests here: a load answers "no fill"
// (onAdFailedToLoad(3)) unless a run or test called deliverNext(true) before it; the answer comes on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private static boolean fillNext = false;
    private AdListener listener = null;
    private boolean destroyed = false;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    /** Test/run hand-in: true makes the next loadAd (any view) succeed; one-shot. false clears it. */
    public static synchronized void deliverNext(boolean fill) {
        fillNext = fill;
    }

    private static synchronized boolean takeFill() {
        boolean fill = fillNext;
        fillNext = false;
        return fill;
    }

    /**
     * Ignored here, so loadAd runs without it, whereas AdMob throws IllegalStateException when the
     * ad unit id or ad size is unset.
     */
    public void setAdUnitId(String adUnitId) { }

    public void setAdSize(AdSize size) { }

    public void setVideoOptions(VideoOptions options) { }

    public void setAdListener(AdListener l) {
        listener = l;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = takeFill();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (destroyed) return;
                if (fill) setBackgroundColor(Color.LTGRAY);
                AdListener l = listener;
                if (l == null) return;
                if (fill) l.onAdLoaded();
                else l.onAdFailedToLoad(3);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
