// Stand-in for the ad SDK, which no registry here serves: it shows no ads and reaches no network.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    /** The banner's height in dp. */
    public final int height;

    public AdSize(int height) {
        this.height = height;
    }
}
