/*
 * Reports ERROR_PURCHASED_ALREADY with no data through the purchase flow's StoreManager.
 * PurchaseFlowRunnable posts it when a non-countable product is already owned.
 */
package kr.co.sysavan.ssiap;

class AlreadyPurchasedRunnable implements Runnable {
    final PurchaseFlowRunnable purchaseFlowRunnable;

    AlreadyPurchasedRunnable(PurchaseFlowRunnable purchaseFlowRunnable) {
        this.purchaseFlowRunnable = purchaseFlowRunnable;
    }

    @Override
    public void run() {
        purchaseFlowRunnable.manager.notifyResult(ResultCode.ERROR_PURCHASED_ALREADY, null);
    }
}
