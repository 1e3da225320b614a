/*
 * Confirm button on the update dialog. It logs an ok stat, then sends the user to the app store
 * through the patcher.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final Patcher patcher;

	UpdateConfirmListener(Patcher i_patcher) {
		patcher = i_patcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StatsTracker.getInstance().logEvent("patcher_update", "button", "ok");
		patcher.moveToAppStore();
	}
}
