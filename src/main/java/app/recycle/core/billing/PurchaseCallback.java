package app.recycle.core.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Answer of BillingManager.queryPurchases: the user's purchases, and onVipUpdated when there are
 * none.
 */
public interface PurchaseCallback {
    /**
     * Comes after onPurchasesUpdated, and only when its list was empty.
     */
    void onVipUpdated();

    void onPurchasesUpdated(List<Purchase> purchases);
}
