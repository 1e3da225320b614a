/*
 * Parses one purchase's JSON once, at construction, into final fields and keeps the original text
 * for storage.
 */
package kr.co.sysavan.ssiap.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, as the billing service describes it in JSON.
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String purchaseToken;
    private final String signature;
    private final String originalJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        // Optional fields fall back to org.json defaults: an empty string for strings, zero for
        // numbers.
        this.orderId = json.optString("orderId");
        // productId and purchaseToken are required: getString throws JSONException when either is
        // missing, so every Purchase has both.
        this.sku = json.getString("productId");
        this.purchaseTime = json.optLong("purchaseTime");
        this.purchaseState = json.optInt("purchaseState");
        this.developerPayload = json.optString("developerPayload");
        this.purchaseToken = json.getString("purchaseToken");
        // BillingHelper passes an empty signature for every purchase it builds.
        this.signature = signature;
        // Kept verbatim; StoreDatabase saves it with the row.
        this.originalJson = originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
