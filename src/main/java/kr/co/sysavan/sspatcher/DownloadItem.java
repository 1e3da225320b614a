/*
 * One file to fetch: its source URL, expected hash, local path and whether a mismatching local
 * copy is deleted first. The constructor sets empty strings and isOldFile true.
 */
package kr.co.sysavan.sspatcher;

public class DownloadItem
{
	final Patcher owner;

	public String url;
	public String hash;
	public String filePath;
	public Boolean isOldFile;

	public DownloadItem(Patcher i_owner)
	{
		owner = i_owner;
		url = "";
		hash = "";
		filePath = "";
		isOldFile = true;
	}
}
