// Stand-in for the ad network SDK (not served here): AdView, a banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Keeps its unit id, size and paid listener. With no ad server nothing is drawn; a paid value
 * reaches the listener only from the caller, through {@link #getOnPaidEventListener()}.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private OnPaidEventListener onPaidEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    /**
     * Does nothing here; the real AdView requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
