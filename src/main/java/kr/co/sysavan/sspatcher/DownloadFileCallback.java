/*
 * Completes one file download. On a successful status 200, it writes the response to the item's
 * path and deletes the file again if its checksum does not match. Success or not, it counts the
 * item and reports progress. The callback that brings the count up to the item total posts the
 * executor shutdown and moves the patcher to the end state.
 */
package kr.co.sysavan.sspatcher;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

class DownloadFileCallback implements DownloadCallback
{
	final DownloadListRunnable owner;
	final DownloadItem item;
	final HttpRequestTask task;
	final boolean usesPool;
	final ThreadPoolExecutor executor;

	DownloadFileCallback(DownloadListRunnable i_owner, DownloadItem i_item, HttpRequestTask i_task, boolean i_usesPool, ThreadPoolExecutor i_executor)
	{
		owner = i_owner;
		item = i_item;
		task = i_task;
		usesPool = i_usesPool;
		executor = i_executor;
	}

	public void onResult(int statusCode, Boolean isSuccess, Boolean isStored)
	{
		Logger.debug("sspatcher", "Result: " + statusCode + " " + isSuccess + " " + isStored + " " + String.format("download file (%s,%s,%s)", item.url, item.filePath, item.hash));

		if (isSuccess && statusCode == 200)
		{
			File file = FileUtils.getFile(item.filePath);
			FileUtils.writeFile(file, task.getResponseBytes());
			String hash = FileUtils.getChecksum(file);
			// The comparison ignores case. A null checksum also counts as a mismatch, so the file
			// is removed.
			if (hash == null || hash.equalsIgnoreCase(item.hash) == false)
			{
				Logger.debug("sspatcher", String.format("download file but old. delete it (%s,%s,%s)", item.url, item.filePath, item.hash));
				file.delete();
			}
		}

		// The count goes up even on failure, so the end state is still reached. A failed file is
		// simply left absent.
		++owner.patcher.downloadList.count;

		owner.patcher.updateProgress(owner.patcher.downloadList.count, owner.patcher.downloadList.items.size());
		if (owner.patcher.noticeListener != null)
			owner.patcher.noticeListener.onProgress(owner.patcher.downloadList.count, owner.patcher.downloadList.items.size());

		// The total also includes items that DownloadListRunnable already counted as present.
		// Example: with 5 items of which 2 already match, the count starts at 2, and the third
		// callback brings it to 5 and finishes.
		if (owner.patcher.downloadList.count >= owner.patcher.downloadList.items.size())
		{
			// The shutdown is posted through patcher.handler rather than run inside this callback.
			owner.patcher.handler.post(new ShutdownExecutorRunnable(this));

			Logger.debug("sspatcher", "download finish");
			owner.patcher.setState(PatcherState.StateEnd);
		}
	}
}
