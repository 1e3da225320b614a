/*
 * Handles the No button of the purchase confirmation dialog. It sends a pay_btn_cancel event with
 * the request's user id and the current time to StatsTracker, then resets the store manager, so no
 * purchase starts.
 */
package kr.co.sysavan.ssiap;

import android.content.DialogInterface;

import kr.co.sysavan.sspatcher.Logger;
import kr.co.sysavan.sspatcher.StatsTracker;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseCancelListener implements DialogInterface.OnClickListener {
    final PurchaseFlowRunnable purchaseFlowRunnable;

    PurchaseCancelListener(PurchaseFlowRunnable purchaseFlowRunnable) {
        this.purchaseFlowRunnable = purchaseFlowRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A JSON failure is only logged; the reset below still runs either way.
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
