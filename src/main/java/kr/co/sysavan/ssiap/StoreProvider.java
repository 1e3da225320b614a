package kr.co.sysavan.ssiap;

import android.content.Context;

import kr.co.sysavan.ssiap.store.StoreBase;

/**
 * Picks the store host activity and makes the local store for StoreManager.
 */
public interface StoreProvider {
    Class getStoreClass(Context context);

    StoreType getStoreType();

    StoreBase createStore(Context context);

    /**
     * Runs in begin before the host activity starts. getStoreClass names the activity that is
     * started.
     */
    void prepare(Context context);
}
