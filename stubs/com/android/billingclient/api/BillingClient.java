// Stand-in for Google Play Billing's client (a store service, not rebuilt). Every client talks to the
// one PlayStore of this device; listeners are answered at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike Play Billing, whose build() throws when no listener was
         * set or pending purchases were not enabled; enablePendingPurchases here records nothing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = PlayStore.available;
        stateListener.onBillingSetupFinished(ready ? result(BillingResponseCode.OK, "connected")
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "billing unavailable"));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = PlayStore.catalogue.get(sku);
            if (details != null) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, "details"), found);
    }

    /**
     * In Play Billing, launchBillingFlow opens the purchase screen, returns whether that worked,
     * and reports the purchase to the listener later. Here no screen opens, and the outcome is
     * both returned and sent to the listener at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!PlayStore.takePayment()) {
            BillingResult canceled = result(BillingResponseCode.USER_CANCELED, "user canceled");
            listener.onPurchasesUpdated(canceled, null);
            return canceled;
        }
        BillingResult purchased = result(BillingResponseCode.OK, "purchased");
        Purchase purchase = new Purchase(PlayStore.buy(params.skuDetails.getSku()));
        listener.onPurchasesUpdated(purchased, Collections.singletonList(purchase));
        return purchased;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult consumed = PlayStore.consume(params.purchaseToken)
                ? result(BillingResponseCode.OK, "consumed")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        responseListener.onConsumeResponse(consumed, params.purchaseToken);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (String token : PlayStore.history()) {
            records.add(new PurchaseHistoryRecord(token));
        }
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, "history"), records);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
