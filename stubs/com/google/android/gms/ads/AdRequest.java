// Plain stand-in for the AdMob SDK (outside SDK), for runs and tests here: an ad request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() { }

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
