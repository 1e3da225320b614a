/*
 * Receives the billing setup result for GoogleStoreForComico. It marks the activity's setup as
 * Done and tells StoreManager that setup finished, whether or not setup succeeded. A failure is
 * only logged as a warning.
 */
package kr.co.sysavan.ssiap;

import kr.co.sysavan.ssiap.billing.SetupListener;
import kr.co.sysavan.ssiap.billing.SetupResult;
import kr.co.sysavan.sspatcher.Logger;

class ComicoSetupListener implements SetupListener {
    final GoogleStoreForComico activity;

    ComicoSetupListener(GoogleStoreForComico activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(SetupResult result) {
        Logger.debug("GoogleStoreCompat", "Setup finished.");
        // Done is set before the success check. onResume only starts setup from Ready, so setup is
        // never retried, even after a failure.
        activity.setupState = ComicoSetupState.Done;
        StoreManager.getInstance().onSetupFinished();
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Logger.warn("GoogleStoreCompat", "Problem setting up in-app billing: " + result);
        }
    }
}
