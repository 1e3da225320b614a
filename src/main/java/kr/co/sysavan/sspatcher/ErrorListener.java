/*
 * Receives update data and list data together with a DownloadList.
 */
package kr.co.sysavan.sspatcher;

public interface ErrorListener {
    void onDataReadyWithList(String updateData, String listData, DownloadList list);
}
