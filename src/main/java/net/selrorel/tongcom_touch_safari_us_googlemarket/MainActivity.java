package net.selrorel.tongcom_touch_safari_us_googlemarket;

import android.content.Intent;

import kr.co.sysavan.ssiap.CompletionCallback;
import kr.co.sysavan.ssiap.ItemType;
import kr.co.sysavan.ssiap.ProductBase;
import kr.co.sysavan.ssiap.StoreManager;

import net.selrorel.engine.NSTActivity;
import net.selrorel.prefs.PrefStore;

/**
 * The launcher: plays the pack's pages. The cards page opens the card viewer in its place, and
 * the lock's BUY and RESTORE go to the store for the one product that unlocks the book.
 */
public class MainActivity extends NSTActivity implements CompletionCallback {
    /** The single-purchase item that unlocks pages 9-16. */
    public static final String PRODUCT_ID = "full_version";

    /**
     * Opens the card viewer in place of the launcher, with no transition. finish drops the
     * launcher, so Back from the cards does not return to it.
     */
    @Override
    public void onPurchaseStart() {
        startActivity(new Intent(this, CardActivity.class));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBuy() {
        // This activity is the completion callback. onComplete asks the store about ownership
        // instead of trusting that the purchase went through.
        StoreManager.getInstance().purchase(this,
                new ProductBase(PRODUCT_ID, null, null, "Full version", ItemType.SINGLE_PERMANENCY_ITEM), null, this, null);
    }

    @Override
    public void onRestore() {
        // Restore reports to the same onComplete as a purchase does.
        StoreManager.getInstance().restoreAll(this, null, this, null);
    }

    /** Once the store owns the item, BUY is written; the engine reloads the page on resume. */
    @Override
    public void onComplete() {
        // This is the only place BUY is written, and it is only ever set to true, never cleared.
        if (StoreManager.getInstance().isAlreadyPurchased(PRODUCT_ID)) {
            PrefStore.getInstance(this).putBoolean("BUY", true);
        }
    }
}
