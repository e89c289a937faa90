// Stand-in for the Play Billing client's AcknowledgePurchaseResponseListener: how the store's answer comes back.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
