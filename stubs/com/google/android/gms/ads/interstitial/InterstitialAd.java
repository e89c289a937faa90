// Stand-in for the ad network SDK (not served here): InterstitialAd, a full-screen ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // Ignores unit id, unlike the real load.
        MobileAds.answer(loadCallback, new InterstitialAd());
    }

    public void show(Activity activity) {
        reportShown();
    }
}
