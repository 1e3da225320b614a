/*
 * Dialog button handler that dismisses a notice. It then tells the close listener, if one is set,
 * that the notice closed without OK (onClose(false)).
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	final Patcher patcher;
	final NoticeEvent notice;

	CloseClickListener(Patcher i_patcher, NoticeEvent i_notice) {
		patcher = i_patcher;
		notice = i_notice;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug("sspatcher", "close");
		notice.dismiss();

		if (patcher.closeListener != null)
			patcher.closeListener.onClose(false);
	}
}
