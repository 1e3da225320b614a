/*
 * Gathers the files to download, the files to remove and a completion count for the patcher. add
 * uses the URL as the path when no file path is given. It rejects paths that contain a ".."
 * segment and ignores duplicates.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class DownloadList
{
	final Patcher owner;

	public int count;
	public ArrayList<DownloadItem> items;
	public ArrayList<String> removedFiles;
	public HashSet<String> keys;

	public DownloadList(Patcher i_owner)
	{
		owner = i_owner;

		count = 0;
		items = new ArrayList<DownloadItem>();
		removedFiles = new ArrayList<String>();
		keys = new HashSet<String>();
	}

	public void add(final String i_url, final String i_hash, final String i_filePath, Boolean i_isOldFile)
	{
		String realPath = i_filePath;
		if (TextUtils.isEmpty(realPath))
			realPath = i_url;

		// Example: "a/../b" splits into a, .. and b and is skipped. "a..b" is a single segment and
		// is kept.
		if (hasParentSegment(realPath))
		{
			Logger.debug("sspatcher", String.format("skip file outside base folder(%s)", realPath));
			return;
		}

		// A repeat add with the same URL and path is ignored and keeps the first hash and flag.
		String key = i_url + realPath;

		if (keys.contains(key) == false)
		{
			keys.add(key);

			DownloadItem item = new DownloadItem(owner);
			item.url = i_url;
			item.hash = i_hash;
			item.filePath = realPath;
			item.isOldFile = i_isOldFile;

			items.add(item);
		}
	}

	private static boolean hasParentSegment(String path)
	{
		if (path == null)
			return false;
		// The regex splits on both forward slash and backslash. A null path is treated as having
		// no ".." segment.
		for (String part : path.split("[/\\\\]"))
		{
			if (part.equals(".."))
				return true;
		}
		return false;
	}
}
