/*
 * Runs once the file list has been compared, and first empties the download list. When the patcher
 * is locked, only the event listener receives the update and list data, and the state does not
 * advance. When it is unlocked, the progress listener receives the data along with the list.
 * Without a progress listener, the error listener receives it, image notices are queued and the
 * state moves on to checking and downloading files.
 */
package kr.co.sysavan.sspatcher;

class DiffFinishRunnable implements Runnable
{
	final Patcher patcher;

	DiffFinishRunnable(Patcher i_patcher)
	{
		patcher = i_patcher;
	}

	public void run()
	{
		// Count, items and removed files start empty here. The list then holds only what the
		// listener and the notice loop below add.
		patcher.downloadList.count = 0;

		patcher.downloadList.items.clear();
		patcher.downloadList.removedFiles.clear();

		if (patcher.locked)
		{
			if (patcher.eventListener != null)
			{
				if (patcher.progressDialog != null)
				{
					if (patcher.progressType == ProgressType.ProgressBarType)
					{
						// Setting progress to 1 fills the bar, whose maximum ShowProgressRunnable
						// sets to 1.
						patcher.progressDialog.setProgress(1);
					}
				}

				// On this locked path, the data is handed over and no state change follows.
				patcher.eventListener.onDataReady(patcher.updateData.data, patcher.listData.data);
			}
		}
		else
		{
			if (patcher.progressListener != null)
			{
				if (patcher.progressDialog != null)
				{
					if (patcher.progressType == ProgressType.ProgressBarType)
					{
						patcher.progressDialog.setProgress(1);
					}
				}

				// Passing downloadList lets the listener fill or change the list; the state is not
				// advanced on this path.
				patcher.progressListener.onDataReadyWithList(patcher.updateData.data, patcher.listData.data, patcher.downloadList);
			}
			else
			{
				if (patcher.errorListener != null)
				{
					// The error-listener path checks that update and list data exist before
					// handing them over. The other two paths do not check.
					if (patcher.updateData != null)
					{
						if (patcher.listData != null)
						{
							Logger.debug("sspatcher", "mLatestListConfig != null && mPrevListConfig != null");

							if (patcher.progressDialog != null)
							{
								if (patcher.progressType == ProgressType.ProgressBarType)
								{
									patcher.progressDialog.setProgress(1);
								}
							}

							patcher.errorListener.onDataReadyWithList(patcher.updateData.data, patcher.listData.data, patcher.downloadList);
						}
					}

					// Image notices are queued only on the error-listener path, and only when url,
					// localPath and checksum are all set. The true flag marks each one as an old
					// file, so a copy whose hash does not match is deleted before downloading.
					if (patcher.versionInfo.events != null)
					{
						for (NoticeEvent n : patcher.versionInfo.events)
						{
							if (n.dialog.type == DialogType.Image && n.dialog.url != null && n.dialog.localPath != null && n.dialog.checksum != null)
							{
								patcher.downloadList.add(n.dialog.url, n.dialog.checksum, n.dialog.localPath, true);
							}
						}
					}
				}

				// The state advances here whether or not an error listener exists.
				patcher.setState(PatcherState.StateCheckFileAndDownload);
			}
		}
	}
}
