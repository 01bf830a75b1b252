// Stand-in for Google Play Billing (not served by any registry here): the store answers unpaid. It
// lists the app's monthly subscription (storeProducts) and reports no purchase unless a test's own
// call records one in storePurchases.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    List<String> skus;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
