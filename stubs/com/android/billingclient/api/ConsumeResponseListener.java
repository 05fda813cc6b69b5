// Stand-in for Google Play Billing (a store service, not rebuilt): see PlayStore.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
