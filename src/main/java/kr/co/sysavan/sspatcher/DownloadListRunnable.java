/*
 * Carries out the download phase. It deletes the removed files and resets progress to 0 of the
 * item total. Each item whose local checksum already matches is counted at once. Every other item
 * gets an asynchronous HTTP download whose DownloadFileCallback counts it later. If every item was
 * already present, this method ends the patch itself.
 */
package kr.co.sysavan.sspatcher;

import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

class DownloadListRunnable implements Runnable
{
	final Patcher patcher;

	DownloadListRunnable(Patcher i_patcher)
	{
		patcher = i_patcher;
	}

	public void run()
	{
		Logger.debug("sspatcher", String.format("download list cnt(%d)", patcher.downloadList.items.size()));

		// Removed-file paths with a ".." segment are skipped, using the same rule as
		// DownloadList.add.
		for (String filePath : patcher.downloadList.removedFiles)
		{
			if (hasParentSegment(filePath))
			{
				Logger.debug("sspatcher", String.format("skip file outside base folder(%s)", filePath));
				continue;
			}
			Logger.debug("sspatcher", String.format("remove file(%s)", filePath));
			File file = FileUtils.getFile(filePath);
			file.delete();
		}

		patcher.updateProgress(0, patcher.downloadList.items.size());

		if (patcher.noticeListener != null)
			patcher.noticeListener.onProgress(0, patcher.downloadList.items.size());

		// A dedicated executor is used only when the patcher is cancelable and the API level is at
		// least ICE_CREAM_SANDWICH (14).
		boolean usesPool = patcher.cancelable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

		// A dedicated pool is shut down once all downloads finish; otherwise the shared executor is used
		ThreadPoolExecutor executor;
		if (usesPool)
			executor = new DownloadExecutor();
		else
			executor = SharedExecutor.getExecutor();

		for (DownloadItem item : patcher.downloadList.items)
		{
			// The item is downloaded unless its local file's hash matches the expected one.
			Boolean validateFailed = true;
			String hash = FileUtils.getChecksum(FileUtils.getFile(item.filePath));
			// An empty checksum, such as for a file that does not exist yet, leads straight to a
			// download.
			if (TextUtils.isEmpty(hash) == false)
			{
				// The hashes are compared case-insensitively. A match counts the item as finished
				// without any request.
				if (hash.toLowerCase().equals(item.hash.toLowerCase()))
				{
					Logger.debug("sspatcher", String.format("already downloaded(%s,%s,%s)", item.url, item.filePath, item.hash));
					++patcher.downloadList.count;
					patcher.updateProgress(patcher.downloadList.count, patcher.downloadList.items.size());

					if (patcher.noticeListener != null)
						patcher.noticeListener.onProgress(patcher.downloadList.count, patcher.downloadList.items.size());

					validateFailed = false;
				}
				else if (item.isOldFile)
				{
					Logger.debug("sspatcher", String.format("old file. delete(%s,%s,%s)", item.url, item.filePath, item.hash));
					File file = FileUtils.getFile(item.filePath);
					file.delete();
				}
			}

			if (validateFailed)
			{
				HttpRequestTask task = new HttpRequestTask();
				task.setRequest(item.url, 5000, 3000);
				DownloadFileCallback callback = new DownloadFileCallback(this, item, task, usesPool, executor);
				task.setCallback(callback);
				task.executeOnExecutor(executor, new Long[0]);
			}
		}

		// This covers the case where no request was started, either because there are zero items
		// or because all of them match. No callback will fire then, so the end state is set here.
		// With 0 items, 0 >= 0 ends the patch immediately.
		if (patcher.downloadList.count >= patcher.downloadList.items.size())
		{
			Logger.debug("sspatcher", "download finish");
			patcher.setState(PatcherState.StateEnd);
		}
	}

	private static boolean hasParentSegment(String path)
	{
		// A null path counts as having no ".." segment. Paths are split on "/" or "\".
		if (path == null)
			return false;
		for (String part : path.split("[/\\\\]"))
		{
			if (part.equals(".."))
				return true;
		}
		return false;
	}
}
