// Plain stand-in for the AdMob SDK (outside SDK), for runs and tests here: the ad size constant the app uses.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no width or height in this stub, unlike AdMob's 300 by 250 size.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() { }
}
