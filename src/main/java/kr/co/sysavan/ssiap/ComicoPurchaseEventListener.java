package kr.co.sysavan.ssiap;

import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.PurchaseListener;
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
        // A successful purchase is saved through the host's storeBridge before notifyResult runs.
        // A failed one only reports its mapped result.
        V3PurchaseListener.finish(activity.storeBridge, result, purchase);
    }
}
