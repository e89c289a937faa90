// Stand-in for the ad network SDK (not served here): RewardedAd, a full-screen ad that grants a reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Showing also keeps the reward listener, through which the user's reward is played.
 */
public class RewardedAd extends FullScreenAd {
    private OnUserEarnedRewardListener onUserEarnedRewardListener;

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback loadCallback) {
        MobileAds.answer(loadCallback, new RewardedAd());
    }

    public OnUserEarnedRewardListener getOnUserEarnedRewardListener() {
        return onUserEarnedRewardListener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Kept, not called, unlike the real ad on an earned reward.
        onUserEarnedRewardListener = listener;
        reportShown();
    }
}
