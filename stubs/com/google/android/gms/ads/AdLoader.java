// Stand-in for the ad network SDK (not served here): AdLoader, which loads native ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A load answers on the main looper with a new NativeAd to the native listener, or with a no-fill
 * error to the AdListener (see {@link MobileAds}).
 */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener, AdListener adListener) {
        this.nativeAdLoadedListener = nativeAdLoadedListener;
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MobileAds.answer(new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                nativeAdLoadedListener.onNativeAdLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(loadAdError);
                }
            }
        }, new NativeAd(adListener));
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        /**
         * The context and ad unit id are ignored here, unlike the SDK.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdLoadedListener, adListener);
        }
    }
}
