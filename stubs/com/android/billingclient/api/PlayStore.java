// Stand-in for this device's Play Store behind the Billing client stand-in. It answers unpaid:
// only a test's own call adds products, lets the next purchase be paid, or makes billing unavailable.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Set<String> owned = new HashSet<>();
    private static final List<String> history = new ArrayList<>();
    static boolean available = true;
    private static boolean payNext;

    private PlayStore() {
    }

    public static void addProduct(String sku, String price) {
        catalogue.put(sku, new SkuDetails(sku, price));
    }

    public static void payNextPurchase() {
        payNext = true;
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        history.clear();
        available = true;
        payNext = false;
    }

    static boolean takePayment() {
        boolean paid = payNext;
        payNext = false;
        return paid;
    }

    static String buy(String sku) {
        String token = sku + "." + UUID.randomUUID();
        owned.add(token);
        history.add(token);
        return token;
    }

    static boolean consume(String token) {
        return owned.remove(token);
    }

    static List<String> history() {
        return new ArrayList<>(history);
    }
}
