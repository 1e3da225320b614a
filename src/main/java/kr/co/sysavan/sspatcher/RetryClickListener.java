package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Despite its name, the confirm button calls exitApp rather than retrying.
 */
class RetryClickListener implements DialogInterface.OnClickListener {
	final CheckVersionRunnable checkVersion;

	RetryClickListener(CheckVersionRunnable i_checkVersion) {
		checkVersion = i_checkVersion;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		checkVersion.patcher.exitApp((Context) checkVersion.patcher.activity);
	}
}
