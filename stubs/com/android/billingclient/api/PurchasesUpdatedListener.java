// Stand-in for the Play Billing client's PurchasesUpdatedListener: how the store's answer comes back.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
