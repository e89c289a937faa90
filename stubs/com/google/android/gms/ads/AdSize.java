// Stand-in for the ad network SDK (not served here): AdSize, the size of a banner.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Only the width in dp is kept; the height is the network's to choose.
 */
public class AdSize {
    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    /**
     * An anchored banner as wide as asked.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }

    public int getWidth() {
        return width;
    }
}
