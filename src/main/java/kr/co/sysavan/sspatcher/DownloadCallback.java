/*
 * Receives an HTTP request's outcome: the status code plus success and stored flags.
 */
package kr.co.sysavan.sspatcher;

public interface DownloadCallback {
	void onResult(int statusCode, Boolean isSuccess, Boolean isStored);
}
