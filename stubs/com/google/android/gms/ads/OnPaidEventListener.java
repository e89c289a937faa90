// Stand-in for the ad network SDK (not served here): OnPaidEventListener, told what an ad earned.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
