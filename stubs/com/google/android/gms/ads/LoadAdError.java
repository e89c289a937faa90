// Stand-in for the ad network SDK (not served here): LoadAdError, why a load failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
