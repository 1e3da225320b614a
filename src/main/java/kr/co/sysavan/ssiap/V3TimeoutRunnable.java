/*
 * Ends the pending action with ERROR_TIMEOUT, which StoreManager shows as the network failure
 * message.
 */
package kr.co.sysavan.ssiap;

class V3TimeoutRunnable implements Runnable {
    final GoogleStoreV3 activity;

    V3TimeoutRunnable(GoogleStoreV3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        StoreManager.getInstance().clearPending();
        StoreManager.getInstance().notifyResult(ResultCode.ERROR_TIMEOUT, null);
    }
}
