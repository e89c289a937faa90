// Stand-in for the ad network SDK (not served here): RewardItem, the reward a user earned (nothing reads its amount here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
