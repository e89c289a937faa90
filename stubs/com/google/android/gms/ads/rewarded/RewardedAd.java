// Stand-in for the ad network SDK (not served here): RewardedAd, a full-screen ad that grants a reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Showing reports shown, then impression, and keeps the reward listener; the user's click, close
 * and reward and the paid value are played through the getters.
 */
public class RewardedAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private OnUserEarnedRewardListener onUserEarnedRewardListener;

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        MobileAds.answer(loadCallback, new RewardedAd());
    }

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

    public OnUserEarnedRewardListener getOnUserEarnedRewardListener() {
        return onUserEarnedRewardListener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        onUserEarnedRewardListener = listener;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdImpression();
        }
    }
}
