// Stand-in for the ad network SDK (not served here): what its full-screen ads (app open,
// interstitial, rewarded, rewarded interstitial) share.
package com.google.android.gms.ads;

/**
 * Showing reports shown, then impression; the user's click and close and the paid value are
 * played through {@link #getFullScreenContentCallback()} and {@link #getOnPaidEventListener()}.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    protected void reportShown() {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
        }
    }
}
