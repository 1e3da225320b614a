/*
 * Reports a consume of no items as SUCCESS_BUT_NO_PURCHASED_ITEM without touching billing or the
 * database.
 */
package kr.co.sysavan.ssiap;

/**
 * Reports a consume of no items.
 */
class V3EmptyConsumeRunnable implements Runnable {
    final GoogleStoreV3 activity;

    V3EmptyConsumeRunnable(GoogleStoreV3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StoreManager.getInstance().notifyResult(ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM, null);
    }
}
