// Stand-in for Google Play Billing (not served by any registry here): the store answers unpaid. It
// lists the app's monthly subscription (storeProducts) and reports no purchase unless a test's own
// call records one in storePurchases.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
