/*
 * Receives a purchase flow's result and, when it succeeded, the purchase.
 */
package kr.co.sysavan.ssiap.billing;

public interface PurchaseListener {
    void onPurchaseFinished(SetupResult result, Purchase purchase);
}
