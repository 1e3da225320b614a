/*
 * First step of a patch run. It prepares HTTP requests and, when dialogs are enabled, shows either
 * a spinner or a horizontal progress dialog. It then moves the patcher to the airplane-mode check
 * state.
 */
package kr.co.sysavan.sspatcher;

import android.app.ProgressDialog;
import kr.co.sysavan.ssiap.ResourceIds;

class ShowProgressRunnable implements Runnable
{
	final Patcher patcher;

	ShowProgressRunnable(Patcher i_patcher)
	{
		patcher = i_patcher;
	}

	public void run()
	{
		new HttpRequestTask().prepare();

		if (patcher.dialogEnabled)
		{
			if (patcher.progressType == ProgressType.SpinType)
			{
				patcher.progressDialog = new ProgressDialog(patcher.activity);
				patcher.progressDialog.setMessage(patcher.application.getString(ResourceIds.sspatcher_check_update));
			}
			else if (patcher.progressType == ProgressType.ProgressBarType)
			{
				patcher.progressDialog = new ProgressDialog(patcher.activity);
				patcher.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// With a maximum of 1 and progress 0, the bar shows 0 of 1 until
				// DiffFinishRunnable sets the progress to 1.
				patcher.progressDialog.setMax(1);
				patcher.progressDialog.setProgress(0);
				patcher.progressDialog.setMessage(patcher.application.getString(ResourceIds.sspatcher_check_update));
			}

			patcher.progressDialog.setCanceledOnTouchOutside(false);
			patcher.progressDialog.show();
		}

		// The state advances whether or not a dialog was shown.
		patcher.setState(PatcherState.StateCheckAirplainMode);
	}
}
