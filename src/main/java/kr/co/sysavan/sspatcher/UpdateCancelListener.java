/*
 * Logs the same cancel stat when the update dialog is cancelled without a button press, such as by
 * the Back key.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {
	final Patcher patcher;

	UpdateCancelListener(Patcher i_patcher) {
		patcher = i_patcher;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StatsTracker.getInstance().logEvent("patcher_update", "button", "cancel");
	}
}
