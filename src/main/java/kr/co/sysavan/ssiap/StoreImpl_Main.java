/*
 * Store provider that picks the UnifiedStore activity when the package declares one, and
 * GoogleStoreV3 otherwise. Its store is a StoreDatabase built on the application context, and
 * prepare does nothing.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Context;

import kr.co.sysavan.ssiap.store.StoreBase;
import kr.co.sysavan.ssiap.store.StoreDatabase;

public class StoreImpl_Main extends Activity implements StoreProvider {

    public StoreImpl_Main() {
    }

    @Override
    public Class getStoreClass(Context context) {
        Class clazz = UnifiedStoreResolver.resolveClass(context);
        if (clazz == null) {
            // Fallback used when UnifiedStoreResolver finds no single matching activity or cannot
            // load the class.
            clazz = GoogleStoreV3.class;
        }

        return clazz;
    }

    @Override
    public StoreType getStoreType() {
        // Reports GoogleStoreV3 even when getStoreClass returns the UnifiedStore class.
        return StoreType.GoogleStoreV3;
    }

    @Override
    public StoreBase createStore(Context context) {
        return new StoreDatabase(context.getApplicationContext());
    }

    @Override
    public void prepare(Context context) {
    }

}
