/*
 * Consumes, through the billing helper, each owned purchase whose token matches a ConsumeItem,
 * removing it from the inventory so processInventory mirrors only what is still owned. A failed
 * consume leaves its purchase listed and makes the whole result ERROR_ETC. Otherwise any
 * consumption gives SUCCESS and none gives SUCCESS_BUT_NO_PURCHASED_ITEM. Example: with three
 * owned and two named, if one consume fails, one is consumed, two are kept, and the result is
 * ERROR_ETC.
 */
package kr.co.sysavan.ssiap;

import java.util.Collection;
import java.util.Iterator;

import kr.co.sysavan.ssiap.billing.Inventory;
import kr.co.sysavan.ssiap.billing.InventoryListener;
import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.SetupResult;

/**
 * Consumes each owned purchase whose token a ConsumeItem names, then mirrors what is left.
 */
class V3ConsumeListener implements InventoryListener {
    final GoogleStoreV3 activity;
    final Collection consumeItems;

    V3ConsumeListener(GoogleStoreV3 activity, Collection consumeItems) {
        this.activity = activity;
        this.consumeItems = consumeItems;
    }

    @Override
    public void onQueryInventoryFinished(SetupResult result, Inventory inventory) {
        StoreManager manager = StoreManager.getInstance();
        if (!result.isSuccess()) {
            manager.notifyResult(ResultCode.ERROR_ETC, null);
            return;
        }
        int consumed = 0;
        boolean failed = false;
        // An explicit iterator is needed so remove can drop a consumed purchase from the live list
        // during the scan.
        Iterator<Purchase> purchases = inventory.getPurchases().iterator();
        while (purchases.hasNext()) {
            Purchase purchase = purchases.next();
            for (Object item : consumeItems) {
                // Every item must be a ConsumeItem, or the cast throws.
                if (purchase.getPurchaseToken().equals(((ConsumeItem) item).purchaseToken)) {
                    if (activity.billingHelper.consume(purchase)) {
                        purchases.remove();
                        consumed++;
                    } else {
                        failed = true;
                    }
                    // Each purchase is handled once, by its first matching item.
                    break;
                }
            }
        }
        activity.processInventory(inventory);
        if (failed) {
            manager.notifyResult(ResultCode.ERROR_ETC, null);
        } else {
            manager.notifyResult(consumed > 0 ? ResultCode.SUCCESS : ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM, null);
        }
    }
}
