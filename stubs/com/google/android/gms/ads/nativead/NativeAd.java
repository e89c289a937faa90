// Stand-in for the ad network SDK (not served here): NativeAd, an ad drawn by the app's own view.
package com.google.android.gms.ads.nativead;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * The user's click is played through {@link #performClick(Bundle)}, which tells the AdListener the
 * ad was loaded with; the paid value through {@link #getOnPaidEventListener()}.
 */
public class NativeAd {
    private final AdListener adListener;
    private OnPaidEventListener onPaidEventListener;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void performClick(Bundle clickData) {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
