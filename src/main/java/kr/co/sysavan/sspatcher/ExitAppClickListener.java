package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

/**
 * The fatal dialog's confirm button: it exits the app.
 */
class ExitAppClickListener implements DialogInterface.OnClickListener {
	final CheckVersionRunnable checkVersion;

	ExitAppClickListener(CheckVersionRunnable i_checkVersion) {
		checkVersion = i_checkVersion;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The activity is read from the patcher at click time, not when the dialog was built.
		checkVersion.patcher.exitApp(checkVersion.patcher.activity);
	}
}
