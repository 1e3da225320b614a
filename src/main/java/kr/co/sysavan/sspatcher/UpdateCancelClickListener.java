/*
 * Cancel button on the update dialog. It logs a cancel stat and does nothing else, so the dialog
 * closes by its default behavior.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class UpdateCancelClickListener implements DialogInterface.OnClickListener {
	final Patcher patcher;

	UpdateCancelClickListener(Patcher i_patcher) {
		patcher = i_patcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StatsTracker.getInstance().logEvent("patcher_update", "button", "cancel");
	}
}
