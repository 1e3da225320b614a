/*
 * Behaves the same as UpdateConfirmListener: it logs an ok stat and opens the app store through
 * the patcher.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class UpdateOkListener implements DialogInterface.OnClickListener {
	final Patcher patcher;

	UpdateOkListener(Patcher i_patcher) {
		patcher = i_patcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StatsTracker.getInstance().logEvent("patcher_update", "button", "ok");
		patcher.moveToAppStore();
	}
}
