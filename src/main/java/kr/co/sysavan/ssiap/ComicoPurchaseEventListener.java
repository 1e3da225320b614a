package kr.co.sysavan.ssiap;

import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.PurchaseListener;
import kr.co.sysavan.ssiap.billing.PurchaseState;
import kr.co.sysavan.ssiap.billing.SetupResult;

/**
 * A finished purchase is saved in the host's store before it is reported.
 */
class ComicoPurchaseEventListener implements PurchaseListener {
    final GoogleStoreForComico activity;

    ComicoPurchaseEventListener(GoogleStoreForComico activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(SetupResult result, Purchase purchase) {
        if (result.isSuccess()) {
            activity.storeBridge.savePurchase(purchase.getOrderId(), purchase.getSku(), PurchaseState.PURCHASED,
                    purchase.getPurchaseToken(), purchase.getDeveloperPayload(), purchase.getSignature(), purchase.getOriginalJson());
        }
        StoreManager.getInstance().notifyResult(V3PurchaseListener.resultOf(result), null);
    }
}
