package kr.co.sysavan.ssiap;

import java.util.ArrayList;

import kr.co.sysavan.ssiap.billing.Inventory;
import kr.co.sysavan.ssiap.billing.InventoryListener;
import kr.co.sysavan.ssiap.billing.SetupResult;

/**
 * Restore: the market's inventory, after the caller's filter, replaces the local database.
 */
class V3InventoryListener implements InventoryListener {
    final GoogleStoreV3 activity;

    V3InventoryListener(GoogleStoreV3 activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(SetupResult result, Inventory inventory) {
        StoreManager manager = StoreManager.getInstance();
        if (!result.isSuccess()) {
            manager.notifyResult(ResultCode.ERROR_ETC, null);
            return;
        }
        // Restore asks for no product details, so the offer list is empty.
        if (manager.inventoryFilter != null && !manager.inventoryFilter.filter(true, inventory.getPurchases(), new ArrayList())) {
            manager.notifyResult(ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM, null);
            return;
        }
        int count = activity.processInventory(inventory);
        // Zero mirrored purchases reports no items, which shows FAIL_RESTORE.
        manager.notifyResult(count > 0 ? ResultCode.SUCCESS : ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM, null);
    }
}
