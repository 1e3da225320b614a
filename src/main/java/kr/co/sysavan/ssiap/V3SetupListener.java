/*
 * Ends billing setup on the GoogleStoreV3 host. The state becomes Done whether or not setup
 * worked. Success lets StoreManager post the pending action, and failure reports
 * ERROR_SYSTEM_ERROR, which shows FAIL_ETC.
 */
package kr.co.sysavan.ssiap;

import kr.co.sysavan.ssiap.billing.SetupListener;
import kr.co.sysavan.ssiap.billing.SetupResult;
import kr.co.sysavan.sspatcher.Logger;

/**
 * Once billing is set up, the manager's pending action runs; a failed setup ends it.
 */
class V3SetupListener implements SetupListener {
    final GoogleStoreV3 activity;

    V3SetupListener(GoogleStoreV3 activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(SetupResult result) {
        Logger.debug("GoogleStoreV3", "Setup finished: " + result);
        activity.setupState = StoreSetupState.Done;
        if (result.isSuccess()) {
            StoreManager.getInstance().onSetupFinished();
        } else {
            StoreManager.getInstance().notifyResult(ResultCode.ERROR_SYSTEM_ERROR, null);
        }
    }
}
