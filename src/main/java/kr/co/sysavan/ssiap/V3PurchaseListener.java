/*
 * Ends a purchase flow for both hosts. finish saves a successful purchase as PURCHASED, keyed by
 * its token, then maps the billing response to a ResultCode and reports it. The GoogleStoreV3 host
 * passes its database, and the Comico listener passes its store bridge.
 */
package kr.co.sysavan.ssiap;

import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.PurchaseListener;
import kr.co.sysavan.ssiap.billing.PurchaseState;
import kr.co.sysavan.ssiap.billing.SetupResult;
import kr.co.sysavan.ssiap.store.StoreDatabase;

/**
 * A finished purchase is saved in the local database before it is reported.
 */
class V3PurchaseListener implements PurchaseListener {
    final GoogleStoreV3 activity;

    V3PurchaseListener(GoogleStoreV3 activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(SetupResult result, Purchase purchase) {
        finish(activity.database, result, purchase);
    }

    /** Saves a successful purchase in the store, then reports the result. */
    static void finish(StoreDatabase store, SetupResult result, Purchase purchase) {
        if (result.isSuccess()) {
            // Saved before reporting, so isAlreadyPurchased already sees it when the caller hears
            // of success.
            store.savePurchase(purchase.getOrderId(), purchase.getSku(), PurchaseState.PURCHASED,
                    purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson());
        }
        StoreManager.getInstance().notifyResult(resultOf(result), null);
    }

    /**
     * Example: USER_CANCELED becomes ERROR_PURCHASE_CANCEL and shows CANCELED_PURCHASE, while
     * ERROR and any other unlisted code become ERROR_ETC.
     */
    private static ResultCode resultOf(SetupResult result) {
        switch (result.getResponse()) {
        case SetupResult.OK:
            return ResultCode.SUCCESS;
        case SetupResult.USER_CANCELED:
            return ResultCode.ERROR_PURCHASE_CANCEL;
        case SetupResult.ITEM_ALREADY_OWNED:
            return ResultCode.ERROR_PURCHASED_ALREADY;
        default:
            return ResultCode.ERROR_ETC;
        }
    }
}
