/*
 * Closes the current store host when run. The host is read at run time, and nothing happens if
 * StoreManager has none set.
 */
package kr.co.sysavan.ssiap;

class StoreCloseRunnable implements Runnable {
    final StoreManager manager;

    StoreCloseRunnable(StoreManager storeManager) {
        manager = storeManager;
    }

    @Override
    public void run() {
        if (manager.host != null) {
            manager.host.close();
        }
    }
}
