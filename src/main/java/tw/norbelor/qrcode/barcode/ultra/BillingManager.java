/*
 * The constructor starts the connection, and setup reports through onBillingResult; only an OK
 * response goes on to query in-app purchases. The query hands each returned purchase to onPurchase
 * in order, then calls onAdFreeChanged once. That value is true only if some purchase is PURCHASED
 * and lists the no_ads product. A dropped connection is reported as SERVICE_DISCONNECTED with
 * ready false.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Connects to the billing client and reports the setup result, each owned purchase and whether
 * the no-ads product is owned. Every path ends in onBillingResult(not ready) or onAdFreeChanged.
 */
public class BillingManager {
    /**
     * Product id looked for in each purchase's product list.
     */
    public static final String NO_ADS_PRODUCT = "no_ads";

    public interface BillingListener {
        void onPurchase(Purchase purchase);

        void onBillingResult(BillingResult result, boolean ready);

        void onAdFreeChanged(boolean adFree);
    }

    private final BillingClient billingClient;
    private final BillingListener listener;

    public BillingManager(Activity activity, BillingListener listener) {
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any code other than OK, such as BILLING_UNAVAILABLE, is passed on with ready
                // false, and no query follows.
                boolean ready = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                BillingManager.this.listener.onBillingResult(result, ready);
                if (ready) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BillingManager.this.listener.onBillingResult(
                        new BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "disconnected"), false);
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                // Starts false, so a null or empty list, or one with only pending purchases,
                // reports not ad free.
                boolean adFree = false;
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        listener.onPurchase(purchase);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && purchase.getProducts().contains(NO_ADS_PRODUCT)) {
                            adFree = true;
                        }
                    }
                }
                // Called once per query, after every purchase has gone to onPurchase.
                listener.onAdFreeChanged(adFree);
            }
        });
    }

    public void release() {
        billingClient.endConnection();
    }
}
