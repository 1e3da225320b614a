/*
 * Ends a pending store action with ERROR_TIMEOUT. It clears StoreManager's pending state first and
 * then notifies with no data. GoogleStoreForComico posts it ten minutes after a return from stop.
 */
package kr.co.sysavan.ssiap;

class ComicoTimeoutRunnable implements Runnable {

    final GoogleStoreForComico activity;

    ComicoTimeoutRunnable(GoogleStoreForComico activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StoreManager.getInstance().clearPending();
        StoreManager.getInstance().notifyResult(ResultCode.ERROR_TIMEOUT, null);
    }
}
