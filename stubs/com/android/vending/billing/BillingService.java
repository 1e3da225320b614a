package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for Google Play's in-app billing service, which can't be had here. It keeps the owned
 * items in memory. By default nothing is owned and every purchase ends cancelled by the user, so
 * the app stays unpaid; only a test's own call (addOwnedItem, approvePurchase) owns or approves an
 * item. Nothing in the app calls those.
 */
public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Owned, unconsumed items by purchase token. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private static final Set<String> approved = new HashSet<String>();
    private static int orders = 0;

    private BillingService() {
    }

    public static synchronized List<String> getPurchases() {
        List<String> purchases = new ArrayList<String>();
        for (JSONObject item : owned.values()) {
            purchases.add(item.toString());
        }
        return purchases;
    }

    public static synchronized int buy(String sku, String developerPayload) {
        for (JSONObject item : owned.values()) {
            if (sku.equals(item.optString("productId"))) {
                return RESULT_ITEM_ALREADY_OWNED;
            }
        }
        if (!approved.remove(sku)) {
            return RESULT_USER_CANCELED;
        }
        own(sku, developerPayload);
        return RESULT_OK;
    }

    public static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    /** Test only: the item becomes owned; returns its purchase token. */
    public static synchronized String addOwnedItem(String sku) {
        return own(sku, "");
    }

    /** Test only: the next purchase of the sku goes through. */
    public static synchronized void approvePurchase(String sku) {
        approved.add(sku);
    }

    /** Test only: nothing owned or approved. */
    public static synchronized void reset() {
        owned.clear();
        approved.clear();
    }

    private static String own(String sku, String developerPayload) {
        orders++;
        String token = "token-" + orders + "-" + sku;
        try {
            owned.put(token, new JSONObject().put("orderId", "order-" + orders).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }
}
