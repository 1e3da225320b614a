/*
 * Handles a notice dialog that is cancelled, such as by the Back key. It dismisses the notice and
 * reports onClose(false) to the close listener if one is set.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Patcher patcher;
	final NoticeEvent notice;

	DialogCancelListener(Patcher i_patcher, NoticeEvent i_notice) {
		patcher = i_patcher;
		notice = i_notice;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.debug("sspatcher", "cancel");
		notice.dismiss();

		if (patcher.closeListener != null)
			patcher.closeListener.onClose(false);
	}
}
