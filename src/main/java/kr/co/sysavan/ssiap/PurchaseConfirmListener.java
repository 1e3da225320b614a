/*
 * Handles the Yes button of the purchase confirmation dialog. It sends a pay_btn_ok event with the
 * request's user id and the current time to StatsTracker. It then gives the manager's request and
 * extra data to host.purchase, the same call PurchaseFlowRunnable makes when no dialog is shown.
 */
package kr.co.sysavan.ssiap;

import android.content.DialogInterface;

import kr.co.sysavan.sspatcher.Logger;
import kr.co.sysavan.sspatcher.StatsTracker;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseConfirmListener implements DialogInterface.OnClickListener {
    final PurchaseFlowRunnable purchaseFlowRunnable;

    PurchaseConfirmListener(PurchaseFlowRunnable purchaseFlowRunnable) {
        this.purchaseFlowRunnable = purchaseFlowRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            JSONObject extra = new JSONObject();
            extra.put("event", "pay_btn_ok");
            extra.put("uid", purchaseFlowRunnable.manager.request.userId);
            extra.put("time", StatsTracker.currentTime());
            StatsTracker.getInstance().track(extra.toString());
        } catch (JSONException e) {
            Logger.error("PurchaseManager", "", e);
        }

        // Runs even if the event could not be built, because the JSONException is caught and only
        // logged above.
        purchaseFlowRunnable.manager.host.purchase(purchaseFlowRunnable.manager.request,
                purchaseFlowRunnable.manager.extraData);
    }
}
