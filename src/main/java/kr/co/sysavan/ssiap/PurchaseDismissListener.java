/*
 * Runs when the confirmation dialog is cancelled without a button, for example with the back key.
 * It sends the same pay_btn_cancel event as the No button and resets the manager, so both ways of
 * declining end the same way.
 */
package kr.co.sysavan.ssiap;

import android.content.DialogInterface;

import kr.co.sysavan.sspatcher.Logger;
import kr.co.sysavan.sspatcher.StatsTracker;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseDismissListener implements DialogInterface.OnCancelListener {
    final PurchaseFlowRunnable purchaseFlowRunnable;

    PurchaseDismissListener(PurchaseFlowRunnable purchaseFlowRunnable) {
        this.purchaseFlowRunnable = purchaseFlowRunnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A tracking failure is only logged; the reset still happens.
        try {
            JSONObject extra = new JSONObject();
            extra.put("event", "pay_btn_cancel");
            extra.put("uid", purchaseFlowRunnable.manager.request.userId);
            extra.put("time", StatsTracker.currentTime());
            StatsTracker.getInstance().track(extra.toString());
        } catch (JSONException e) {
            Logger.error("PurchaseManager", "", e);
        }

        purchaseFlowRunnable.manager.reset();
    }
}
