/*
 * Callback handed the update text, the list text and the parsed download list.
 */
package kr.co.sysavan.sspatcher;

public interface ProgressListener {
    void onDataReadyWithList(String updateData, String listData, DownloadList list);
}
