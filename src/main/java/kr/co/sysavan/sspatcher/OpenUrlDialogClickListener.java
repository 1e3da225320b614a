/*
 * OK button on a notice dialog that links out. It marks the notice as OK-clicked and reports
 * onClose(true). It then opens the URL with an ACTION_VIEW intent.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlDialogClickListener implements DialogInterface.OnClickListener {
	final Patcher patcher;
	final NoticeEvent notice;
	final String url;

	OpenUrlDialogClickListener(Patcher i_patcher, NoticeEvent i_notice, String i_url) {
		patcher = i_patcher;
		notice = i_notice;
		url = i_url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		notice.markOkClicked();

		if (patcher.closeListener != null)
			patcher.closeListener.onClose(true);

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		patcher.application.startActivity(i);
	}
}
