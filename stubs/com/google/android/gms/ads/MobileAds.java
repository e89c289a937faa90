// Stand-in for the ad network SDK (not served here): MobileAds, the SDK's entry point.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no ad server: every load is answered on the main looper, with a new ad while fill is
 * on (the default) or with a no-fill error once a test has called {@link #setFill(boolean)}.
 */
public class MobileAds {
    private static volatile boolean fill = true;

    /** Nothing to set up without a network. */
    public static void initialize(Context context) {
    }

    public static void setFill(boolean on) {
        fill = on;
    }

    /**
     * Answers a load on the main looper with {@code ad}, or with a no-fill error while fill is
     * off. Used by the ad classes' load methods.
     */
    public static <AdT> void answer(AdLoadCallback<AdT> callback, AdT ad) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError("No fill."));
            }
        });
    }
}
