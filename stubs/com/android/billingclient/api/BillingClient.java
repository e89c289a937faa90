// Stand-in for the Play Billing client (com.android.billingclient.api.BillingClient), which talks to
// the store's billing service; here the service is BillingStore. The members the app's billing
// code calls. Every answer comes on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub; the real builder turns on support for pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, while the real client can
     * report setup errors and lost connections.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            if (!ready) {
                ready = true;
                BillingStore.current.connections++;
            }
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        if (ready) {
            ready = false;
            BillingStore.current.connections--;
        }
    }

    /**
     * Answers with the store's products among those asked for, of the type asked for.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        main.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            if (ready) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    ProductDetails details = BillingStore.current.products.get(product.productId);
                    if (details != null && details.productType.equals(product.productType)) {
                        found.add(details);
                    }
                }
            }
            responseListener.onProductDetailsResponse(new BillingResult(answer()), found);
        });
    }

    /**
     * Answers with the user's purchases of the type asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        main.post(() -> {
            List<Purchase> found = new ArrayList<>();
            if (ready) {
                for (Purchase purchase : BillingStore.current.purchases) {
                    if (purchase.productType.equals(params.productType)) {
                        found.add(purchase);
                    }
                }
            }
            responseListener.onQueryPurchasesResponse(new BillingResult(answer()), found);
        });
    }

    /**
     * Opens the store's purchase screen for the first product. The user cancels it unless a test
     * has called BillingStore.buyOnNextFlow; then the user owns the product and the listener hears
     * of the new purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        String orderId = BillingStore.current.nextOrderId;
        BillingStore.current.nextOrderId = null;
        main.post(() -> {
            if (orderId == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                Purchase purchase = BillingStore.addPurchase(item.productDetails.getProductId(),
                        item.productDetails.productType, orderId, Purchase.PurchaseState.PURCHASED);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The token is ignored and no purchase is marked acknowledged; only the connection decides the
     * answer.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(answer())));
    }

    private int answer() {
        return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }
}
