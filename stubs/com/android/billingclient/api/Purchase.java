// Stand-in for the Play Billing client's Purchase: a product the user bought from the store, as
// BillingStore keeps it.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * No isAcknowledged() here, and PurchaseState lacks the real PENDING and UNSPECIFIED_STATE.
 */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    final String productType;
    private final String orderId;
    private final int purchaseState;
    private final String purchaseToken;

    Purchase(String productId, String productType, String orderId, int purchaseState, String purchaseToken) {
        this.productId = productId;
        this.productType = productType;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
