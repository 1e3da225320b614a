/*
 * Dialog button handler that does nothing itself. Pressing the button only closes the dialog
 * through the platform's default behavior.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
	final Patcher patcher;

	EmptyDialogClickListener(Patcher i_patcher) {
		patcher = i_patcher;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
