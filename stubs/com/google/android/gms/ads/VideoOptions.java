// Plain stand-in for the AdMob SDK (outside SDK), for runs and tests here: video options, kept but unused.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() { }

    public static final class Builder {
        /**
         * The muted flag is dropped in this stub, whereas AdMob keeps it in the built options.
         */
        public Builder setStartMuted(boolean muted) { return this; }

        public VideoOptions build() { return new VideoOptions(); }
    }
}
