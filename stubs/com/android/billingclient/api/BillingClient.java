// Stand-in for Google Play Billing (not served by any registry here): the store answers unpaid. It
// lists the app's monthly subscription (storeProducts) and reports no purchase unless a test's own
// call records one in storePurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final List<SkuDetails> storeProducts = new ArrayList<>();
    public static final List<Purchase> storePurchases = new ArrayList<>();

    static {
        try {
            storeProducts.add(new SkuDetails("{\"productId\":\"monthly_subscription\",\"type\":\"subs\",\"price\":\"$1.99\"}"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real client uses it to reach the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Reports OK at once on the calling thread, where the real client connects asynchronously;
        // onBillingServiceDisconnected is never called.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails sku : storeProducts) {
            if (params.skus.contains(sku.getSku()) && params.type.equals(sku.getType())) {
                found.add(sku);
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(storePurchases));
    }

    /** The flow ends at once: paid only when the store holds a purchase of that product. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : storePurchases) {
            if (purchase.getSku().equals(params.skuDetails.getSku())) {
                bought.add(purchase);
            }
        }
        if (bought.isEmpty()) {
            // No purchase screen is shown; a missing purchase is reported as a user cancel.
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        } else {
            listener.onPurchasesUpdated(BillingResponse.OK, bought);
        }
        return BillingResponse.OK;
    }
}
