// Stand-in for the Play Billing client's BillingClientStateListener: how the store's answer comes back.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
