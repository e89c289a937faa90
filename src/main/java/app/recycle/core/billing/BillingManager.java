package app.recycle.core.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide door to the store: the product ids on sale, the connector of the screen that sells
 * them, and the product details that connector loaded.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    /**
     * Created on first use and kept for the process.
     */
    private static BillingManager instance;
    private static boolean debug;
    /**
     * Empty until set, so a connector made earlier loads no product details.
     */
    private static String[] subscriptionIds = new String[0];
    private static String[] inAppIds = new String[0];

    /**
     * Filled by the connector's detail queries and read by purchase and savePrice.
     */
    final Map<String, ProductDetails> productDetails = new HashMap<>();
    private BillingConnector connector;

    public static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    public static void setDebug(boolean debug) {
        BillingManager.debug = debug;
    }

    /**
     * The array is kept as passed, so later changes to it by the caller are seen here.
     */
    public static void setSubscriptionIds(String[] ids) {
        subscriptionIds = ids;
    }

    public static void setInAppIds(String[] ids) {
        inAppIds = ids;
    }

    static String[] getSubscriptionIds() {
        return subscriptionIds;
    }

    static String[] getInAppIds() {
        return inAppIds;
    }

    static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    /**
     * Makes the connector the current one; a connector it replaces is disconnected.
     */
    public BillingConnector setConnector(Activity activity, BillingConnector connector) {
        // Passing the current connector again keeps its connection open.
        if (this.connector != null && this.connector != connector) {
            this.connector.endConnection();
        }
        this.connector = connector;
        return connector;
    }

    /**
     * Asks the store for the user's subscriptions, then in-app purchases, and hands them all on.
     * Nothing is handed on when the store fails to answer or no connection is made.
     */
    public void queryPurchases(Activity activity, PurchaseCallback callback) {
        // Without a started connector the callback is never called.
        if (connector == null || connector.client == null) {
            log("queryPurchases: not connected");
            return;
        }
        BillingClient client = connector.client;
        // In-app purchases are queried only after the subscriptions answer OK; a failure at either
        // step hands on nothing.
        client.queryPurchasesAsync(purchasesOf(BillingClient.ProductType.SUBS), (subsResult, subs) -> {
            log("subscriptions: " + subsResult.getResponseCode());
            if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                return;
            }
            client.queryPurchasesAsync(purchasesOf(BillingClient.ProductType.INAPP), (inAppResult, inApps) -> {
                log("in-app purchases: " + inAppResult.getResponseCode());
                if (inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // Subscriptions come first in the list, then in-app purchases.
                List<Purchase> purchases = new ArrayList<>(subs);
                purchases.addAll(inApps);
                callback.onPurchasesUpdated(purchases);
                // onVipUpdated follows onPurchasesUpdated, and only for an empty list.
                if (purchases.isEmpty()) {
                    callback.onVipUpdated();
                }
            });
        });
    }

    private static QueryPurchasesParams purchasesOf(String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    /**
     * Opens the store's purchase flow for a product whose details were loaded (a subscription with
     * its first offer); the outcome reaches the connector.
     */
    public void purchase(Activity activity, String productId) {
        ProductDetails details = productDetails.get(productId);
        if (connector == null || details == null) {
            log("purchase: " + productId + " not loaded");
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder item =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Only subscriptions carry offers, and the first offer's token is used; an in-app product
        // goes without one.
        if (details.getSubscriptionOfferDetails() != null) {
            item.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        BillingResult result = connector.client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(item.build())).build());
        // Only the launch result is reported here; the purchase's outcome comes through the
        // connector's onPurchasesUpdated.
        connector.callback.onResponse(result.getResponseCode());
    }

    /**
     * Ends the connection of the connector that this activity made.
     */
    public void disconnect(Activity activity) {
        // A call from another activity leaves the current connector running, so a closing screen
        // cannot cut off the one that replaced it.
        if (connector != null && connector.activity == activity) {
            connector.endConnection();
            connector = null;
        }
    }
}
