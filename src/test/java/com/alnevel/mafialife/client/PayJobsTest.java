/*
 * Drives the pay jobs of both activities against PlayStore, which setup resets. PlayStore holds
 * the catalogue, whether billing is available and whether the next purchase gets paid. Replies
 * arrive as paySdkCallback lines: msg_type 1 answers paySdkInit, msg_type 2 answers an order or a
 * consume, and ret 1 is success. buyOutsideTheGame leaves a token owned that the game never saw,
 * for the history and consume jobs.
 */
package com.alnevel.mafialife.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pay jobs, against the device's store stand-in. */
public class PayJobsTest extends GameSideTest {
    /**
     * Reply to paySdkInit when billing connects.
     */
    private static final String READY = "paySdkCallback: {\"msg_type\":\"1\",\"ret\":\"1\"}";
    /**
     * Reply for a consumed purchase; %s takes its token.
     */
    private static final String PAID = "paySdkCallback: {\"msg_type\":\"2\",\"ret\":\"1\",\"token\":\"%s\"}";

    public PayJobsTest(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Test
    public void paySdkInitTellsWhetherBillingIsReady() {
        PlayStore.setAvailable(false);
        game("paySdkInit", "");
        PlayStore.setAvailable(true);
        game("paySdkInit", "");
        // Billing unavailable answers ret 2 instead of 1.
        assertEquals(Arrays.asList("paySdkCallback: {\"msg_type\":\"1\",\"ret\":\"2\"}", READY), received());
    }

    @Test
    public void sdkPayOrderConsumesAPaidPurchaseAndReportsACancelledOne() {
        PlayStore.addProduct("gem", "$0.99");
        game("paySdkInit", "");
        // No payment was armed with payNextPurchase, so this order ends cancelled, which the game
        // sees as ret 5.
        game("sdkPayOrder", "gem");
        PlayStore.payNextPurchase();
        game("sdkPayOrder", "gem");
        List<String> got = received();
        assertEquals(Arrays.asList(READY, "paySdkCallback: {\"msg_type\":\"2\",\"ret\":\"5\"}"), got.subList(0, 2));
        assertEquals(3, got.size());
        // Exactly one reply comes for the paid order, and its token must start with the sku and a
        // dot.
        assertTrue(got.get(2), got.get(2).matches("paySdkCallback: \\{\"msg_type\":\"2\",\"ret\":\"1\",\"token\":\"gem\\..+\"}"));
    }

    @Test
    public void sdkPayHistoryOrderConsumesWhatIsStillOwned() {
        PlayStore.addProduct("gem", "$0.99");
        game("paySdkInit", "");
        PlayStore.payNextPurchase();
        game("sdkPayOrder", "gem");
        String owned = buyOutsideTheGame("gem");
        game("sdkPayHistoryOrder", "");
        List<String> got = received();
        // The purchase the game already consumed is not reported again; only the owned one is.
        assertEquals(3, got.size());
        assertEquals(String.format(PAID, owned), got.get(2));
    }

    @Test
    public void sdkPayComsumeConsumesAnOwnedToken() {
        PlayStore.addProduct("gem", "$0.99");
        game("paySdkInit", "");
        String owned = buyOutsideTheGame("gem");
        // An empty token gives no reply, and neither does a second consume of the same token, so
        // only one PAID line follows READY.
        game("sdkPayComsume", "");
        game("sdkPayComsume", owned);
        game("sdkPayComsume", owned);
        assertEquals(Arrays.asList(READY, String.format(PAID, owned)), received());
    }

    @Test
    public void sdkPayEndMakesTheNextOrderReconnect() {
        PlayStore.addProduct("gem", "$0.99");
        game("paySdkInit", "");
        game("sdkPayEnd", "");
        PlayStore.payNextPurchase();
        game("sdkPayOrder", "gem");
        // The order after sdkPayEnd yields a second READY from reconnecting, and nothing else
        // reaches the game.
        assertEquals(Arrays.asList(READY, READY), received());
    }

    /** A purchase made on this device by another client, left owned. */
    private String buyOutsideTheGame(String sku) {
        // BillingClient answers every listener at once on this thread, so bought is filled before
        // the return below.
        List<Purchase> bought = new ArrayList<>();
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> bought.addAll(purchases)).enablePendingPurchases().build();
        // An empty connection listener is enough, because this client's query and purchase calls
        // do not check readiness.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, (result, details) -> {
            PlayStore.payNextPurchase();
            // details.get(0) needs the sku in the catalogue; payNextPurchase just before makes
            // this flow paid rather than cancelled.
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
        });
        return bought.get(0).getPurchaseToken();
    }
}
