/*
 * Carries out StoreManager's pending action on the host. A purchase clears the pending state and
 * reports an owned non-countable product as already purchased. Otherwise it either asks for
 * confirmation in a dialog or starts the purchase at once. Consume and restore go straight to the
 * host.
 */
package kr.co.sysavan.ssiap;

import android.app.AlertDialog;

class PurchaseFlowRunnable implements Runnable {
    final StoreManager manager;

    PurchaseFlowRunnable(StoreManager storeManager) {
        manager = storeManager;
    }

    @Override
    public void run() {
        switch (manager.pendingAction) {
            case Purchase:

                // Only the Purchase case clears the pending state here; Consume and
                // RestoreAllFromMarket leave it as it is.
                manager.clearPending();

                // Countable items skip the ownership check. An owned SINGLE_PERMANENCY_ITEM gets
                // the already-purchased result, while a COUNTABLE_ITEM always goes on to purchase.
                if (manager.request.itemType != ItemType.COUNTABLE_ITEM
                        && manager.isAlreadyPurchased(manager.request.productId)) {
                    // Posted to the manager's handler rather than run inline, so the result is
                    // notified later.
                    manager.handler.post(new AlreadyPurchasedRunnable(this));
                } else {
                    if (StoreConfig.showConfirmDialog) {
                        String message = manager.getMessage(MessageKey.CONFIRM_PURCHASE);
                        // The dialog uses the host activity as its context. No and a dismissal
                        // both reset the manager; Yes calls host.purchase.
                        new AlertDialog.Builder(manager.host.getActivity())
                                .setTitle(ResourceIds.ssiap_popup_title_confirm).setMessage(message)
                                .setOnCancelListener(new PurchaseDismissListener(this))
                                .setNegativeButton(ResourceIds.ssiap_btn_no, new PurchaseCancelListener(this))
                                .setPositiveButton(ResourceIds.ssiap_btn_yes, new PurchaseConfirmListener(this))
                                .show();

                    } else {
                        manager.host.purchase(manager.request, manager.extraData);
                    }
                }
                break;
            case Consume:
                manager.host.consume(manager.consumeItems);
                break;
            case RestoreAllFromMarket:
                manager.host.restoreAll();
                break;
            case None:
                break;
        }
    }
}
