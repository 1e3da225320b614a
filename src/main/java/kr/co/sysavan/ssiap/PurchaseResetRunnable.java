/*
 * Calls StoreManager.reset when run, so a reset can be posted to a handler instead of called
 * inline.
 */
package kr.co.sysavan.ssiap;

class PurchaseResetRunnable implements Runnable {
    final StoreManager manager;

    PurchaseResetRunnable(StoreManager storeManager) {
        manager = storeManager;
    }

    @Override
    public void run() {
        manager.reset();
    }
}
