// Plain stand-in for the Appodeal SDK (outside SDK), for runs and tests here: the native ad type.
package com.appodeal.ads;

public final class Native {
    private Native() { }

    public enum NativeAdType { Auto }
}
