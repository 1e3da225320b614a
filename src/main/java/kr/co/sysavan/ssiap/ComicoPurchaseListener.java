/*
 * Runs after the inventory query for a purchase on the Comico host. A failed query reports
 * ERROR_ETC, and an owned product with the requested id reports ERROR_PURCHASED_ALREADY. Otherwise
 * the purchase flow starts with the host's purchase listener, which finishes the request.
 */
package kr.co.sysavan.ssiap;

import kr.co.sysavan.ssiap.billing.Inventory;
import kr.co.sysavan.ssiap.billing.InventoryListener;
import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.SetupResult;

/**
 * Buys the requested product unless the inventory already holds it (this host cannot consume).
 */
class ComicoPurchaseListener implements InventoryListener {
    final GoogleStoreForComico activity;
    final PurchaseRequest request;

    ComicoPurchaseListener(GoogleStoreForComico activity, PurchaseRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onQueryInventoryFinished(SetupResult result, Inventory inventory) {
        if (!result.isSuccess()) {
            StoreManager.getInstance().notifyResult(ResultCode.ERROR_ETC, null);
            return;
        }
        for (Purchase purchase : inventory.getPurchases()) {
            // Matching is by exact product id, and the first owned match stops the scan without
            // launching anything.
            if (purchase.getSku().equals(request.productId)) {
                StoreManager.getInstance().notifyResult(ResultCode.ERROR_PURCHASED_ALREADY, null);
                return;
            }
        }
        // The request code given here must equal the one the helper later checks in
        // handleActivityResult.
        activity.billingHelper.launchPurchaseFlow(activity, request.productId, 10001, activity.purchaseListener, request.payload);
    }
}
