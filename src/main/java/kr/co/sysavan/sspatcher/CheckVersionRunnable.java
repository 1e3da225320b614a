/*
 * Decides whether the app can start after the version check. When the patcher has no fresh data,
 * it falls back to the cached version.json and to the cached list file. If neither source yields
 * usable data, it shows a fatal dialog whose button exits the app. Otherwise it logs start
 * statistics, closes the progress dialog and reports readiness to the result listener.
 */
package kr.co.sysavan.sspatcher;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import kr.co.sysavan.ssiap.ResourceIds;

class CheckVersionRunnable implements Runnable
{
	final Patcher patcher;

	CheckVersionRunnable(Patcher i_patcher)
	{
		patcher = i_patcher;
	}

	public void run()
	{
		// This runs only when no version info was fetched. It loads the copy saved as
		// version.json, if that file has content.
		if (patcher.versionInfo == null)
		{
			String data = FileUtils.readString(FileUtils.getFile("version.json"));
			if (TextUtils.isEmpty(data) == false)
				patcher.versionInfo = patcher.parseVersionInfo(data);
		}

		if (patcher.versionInfo != null && patcher.updateData == null)
		{
			// UpdateData is created before the file is read. It therefore stays non-null even when
			// the cached list file is missing or cannot be parsed, and the fatal check below
			// counts it as present.
			patcher.updateData = new UpdateData(patcher);
			String data = FileUtils.readString(FileUtils.getFile(patcher.versionInfo.listLocalPath));

			if (TextUtils.isEmpty(data) == false)
			{
				try
				{
					JSONObject parser = new JSONObject(data);
					// Missing keys give version -1 and empty data.
					patcher.updateData.version = parser.optInt("version", -1);
					patcher.updateData.data = parser.optString("data", "");
				}
				catch (JSONException e) {
					Logger.debug("sspatcher", e.toString());
				}
			}
		}

		// The failure is fatal only when no patch is ready and one of two cases holds: there is no
		// version info at all, or a list URL is set but no list data was built. For example,
		// version info loaded from the cache with an empty listUrl passes even when updateData is
		// null.
		if (patcher.patchReady == false &&
				(patcher.versionInfo == null || (TextUtils.isEmpty(patcher.versionInfo.listUrl) == false && patcher.updateData == null)))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(patcher.activity);
			builder.setMessage(ResourceIds.sspatcher_fatal_failed_to_connect_to_server);
			builder.setTitle(ResourceIds.sspatcher_fatal_dlg_title);
			builder.setPositiveButton(ResourceIds.sspatcher_dlg_confirm, new ExitAppClickListener(this));

			StatsTracker.getInstance().logEvent("patcher_error", "msg", "first_connection_failed");

			builder.show();
		}
		else
		{
			// This is reached with null version info only when patchReady is true. In that case
			// nothing is logged or reported.
			if (patcher.versionInfo != null)
			{
				// Records whether DeviceUtils reports an updated package as pu "y" or "n", then
				// flushes the tracker and sets session 1.
				boolean isUpdated = DeviceUtils.isUpdatedPackage(patcher.application);
				StatsTracker.getInstance().logEvent("start_app", "pu", isUpdated ? "y" : "n");
				StatsTracker.getInstance().flush();
				StatsTracker.getInstance().setSession(1);

				if (patcher.progressDialog != null)
				{
					try
					{
						// Any exception from dismiss is logged, and the field is cleared either
						// way.
						patcher.progressDialog.dismiss();
					}
					catch (Exception e)
					{
						Logger.error("sspatcher", "", e);
					}
					patcher.progressDialog = null;
				}

				boolean validateDialog = true;
				// With autoCheck, onReady fires only if showUpdateDialog returns true.
				if (patcher.autoCheck)
					validateDialog = patcher.showUpdateDialog(patcher.activity);

				if (patcher.resultListener != null && validateDialog)
					patcher.resultListener.onReady();
			}
		}
	}
}
