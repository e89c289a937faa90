/*
 * Connects one activity to the Play billing client and passes the response code of each store call
 * it makes to the screen's ConnectCallback. startConnection builds the client with this object as
 * its purchase listener. After an OK setup it calls onConnected, then queries subscription details
 * and then in-app details into BillingManager's shared productDetails map, saves two subscription
 * prices to PrefsHelper, and calls onPricesLoaded. Purchases from the store's flow come back
 * through onPurchasesUpdated and are acknowledged before onPurchaseSuccess. BillingManager uses
 * this connector's client and callback to launch flows and query purchases, so startConnection has
 * to run first.
 */
package app.recycle.core.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

import app.recycle.core.AppSettings;
import app.storage.PrefsHelper;

/**
 * One screen's connection to the store. Once connected it loads the details of the products
 * registered with BillingManager and keeps the two subscription prices; store answers and
 * completed purchases go to the screen's ConnectCallback.
 */
public class BillingConnector implements PurchasesUpdatedListener {
    /**
     * BillingManager.disconnect compares this with its own argument to decide whether this
     * connector belongs to the activity being torn down.
     */
    final Activity activity;
    private final BillingManager manager;
    /**
     * BillingManager.purchase also reports the launch result through this callback.
     */
    final ConnectCallback callback;
    /**
     * Null until startConnection runs. BillingManager.queryPurchases checks for null, but
     * endConnection and loadDetails expect it to be set.
     */
    BillingClient client;

    public interface ConnectCallback {
        void onResponse(int responseCode);

        void onPurchaseSuccess(Purchase purchase);

        void onConnected();

        void onPricesLoaded();
    }

    public BillingConnector(Activity activity, BillingManager manager, ConnectCallback callback) {
        this.activity = activity;
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Each call builds a new client and replaces the field. enablePendingPurchases lets the store
     * report pending purchases, which onPurchasesUpdated then skips.
     */
    public void startConnection(Activity activity) {
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                BillingManager.log("connection: " + billingResult.getResponseCode());
                callback.onResponse(billingResult.getResponseCode());
                // On any code other than OK, the callback gets only the code: onConnected is not
                // called and no prices are loaded.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onConnected();
                    loadPrices();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The disconnect is only logged, and the callback hears nothing about it.
                BillingManager.log("billing service disconnected");
            }
        });
    }

    void endConnection() {
        client.endConnection();
    }

    /**
     * Loads the subscriptions' details, then the in-app products', then keeps the prices.
     */
    private void loadPrices() {
        // The in-app query starts only from inside the subscription query's answer, and the prices
        // are saved only after both answers. By then productDetails holds every product that was
        // returned.
        loadDetails(BillingManager.getSubscriptionIds(), BillingClient.ProductType.SUBS, () ->
                loadDetails(BillingManager.getInAppIds(), BillingClient.ProductType.INAPP, () -> {
                    savePrice(AppSettings.subsRefer, AppSettings.SKU_PRICE_FREE);
                    savePrice(AppSettings.imageAnnualSku, AppSettings.SKU_PRICE_NOW);
                    callback.onPricesLoaded();
                }));
    }

    /**
     * next runs whatever the response code is, so the chain always goes on to the price step and
     * onPricesLoaded even when a query fails.
     */
    private void loadDetails(String[] productIds, String productType, Runnable next) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(productType).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, detailsList) -> {
                    callback.onResponse(billingResult.getResponseCode());
                    for (ProductDetails details : detailsList) {
                        // Details are keyed by product id, so loading the same id again replaces
                        // the earlier entry.
                        manager.productDetails.put(details.getProductId(), details);
                    }
                    next.run();
                });
    }

    /**
     * Keeps the recurring price of a subscription: the last pricing phase of its first offer.
     */
    private void savePrice(String productId, String key) {
        ProductDetails details = manager.productDetails.get(productId);
        // Products that were not loaded and products without subscription offers (in-app products)
        // are skipped, and any price already stored under that key stays as it was.
        if (details == null || details.getSubscriptionOfferDetails() == null) {
            return;
        }
        List<ProductDetails.PricingPhase> phases =
                details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        // Example: a first offer with phases [free trial "$0.00", yearly "$9.99"] stores "$9.99",
        // the last phase's formatted price.
        PrefsHelper.put(key, phases.get(phases.size() - 1).getFormattedPrice());
    }

    /**
     * End of a purchase flow: each purchase that came back PURCHASED is acknowledged, then handed
     * on; a pending one waits for the store.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        BillingManager.log("purchase flow: " + billingResult.getResponseCode());
        callback.onResponse(billingResult.getResponseCode());
        // A cancelled or failed flow, or a null list, stops here once the code has been reported.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            // Acknowledgement is asynchronous. onPurchaseSuccess follows only an OK
            // acknowledgement, so a purchase whose acknowledgement fails reaches the screen only
            // as a response code.
            client.acknowledgePurchase(params, ackResult -> {
                callback.onResponse(ackResult.getResponseCode());
                if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    callback.onPurchaseSuccess(purchase);
                }
            });
        }
    }
}
