// Stand-in for Google Play Billing (not served by any registry here): the store answers unpaid. It
// lists the app's monthly subscription (storeProducts) and reports no purchase unless a test's own
// call records one in storePurchases.
package com.android.billingclient.api;

public class BillingFlowParams {

    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
