// Stand-in for the Play Billing client's ProductDetailsResponseListener: how the store's answer comes back.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
