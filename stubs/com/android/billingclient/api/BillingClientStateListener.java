// Stand-in for Google Play Billing (not served by any registry here): the store answers unpaid. It
// lists the app's monthly subscription (storeProducts) and reports no purchase unless a test's own
// call records one in storePurchases.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
