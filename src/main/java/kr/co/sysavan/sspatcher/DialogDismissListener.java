/*
 * Exits the app through the patcher whenever the attached dialog is dismissed, whether by a button
 * or by being cancelled.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener
{
	final Patcher patcher;
	final Activity activity;

	DialogDismissListener(Patcher i_patcher, Activity i_activity)
	{
		patcher = i_patcher;
		activity = i_activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		patcher.exitApp(activity);
	}
}
