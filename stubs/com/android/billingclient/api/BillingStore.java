// Stand-in for the store's billing service behind the Play Billing client (no such class in the
// client): its products and the user's purchases. It starts as the unpaid user sees it: no
// products, no purchases, and every purchase flow ends USER_CANCELED. Only a test's own call
// adds products, purchases, or a purchase the user completes.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingStore {
    static BillingStore current = new BillingStore();

    final Map<String, ProductDetails> products = new HashMap<>();
    final List<Purchase> purchases = new ArrayList<>();
    String nextOrderId;
    int connections;
    private int tokens;

    private BillingStore() {
    }

    /**
     * Puts a subscription on sale with one offer at the given price.
     */
    public static void addSubscription(String productId, String formattedPrice) {
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(formattedPrice)));
        ProductDetails.SubscriptionOfferDetails offer =
                new ProductDetails.SubscriptionOfferDetails("offer-" + productId, phases);
        current.products.put(productId, new ProductDetails(productId, BillingClient.ProductType.SUBS,
                Collections.singletonList(offer)));
    }

    /**
     * Records that the user owns the product (purchaseState as in Purchase.PurchaseState).
     */
    public static Purchase addPurchase(String productId, String productType, String orderId, int purchaseState) {
        Purchase purchase = new Purchase(productId, productType, orderId, purchaseState, "token-" + ++current.tokens);
        current.purchases.add(purchase);
        return purchase;
    }

    /**
     * The user completes the next purchase flow; the purchase gets this order id.
     */
    public static void buyOnNextFlow(String orderId) {
        current.nextOrderId = orderId;
    }

    /**
     * Clients connected to the store and not yet ended.
     */
    public static int connections() {
        return current.connections;
    }
}
