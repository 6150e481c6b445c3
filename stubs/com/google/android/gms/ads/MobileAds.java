// Plain stand-in for the AdMob SDK (outside SDK), for runs and tests here: initialization does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() { }

    /**
     * Does nothing here, whereas the AdMob SDK initializes itself with appId.
     */
    public static void initialize(Context context, String appId) { }
}
