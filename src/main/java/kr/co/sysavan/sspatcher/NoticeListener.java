/*
 * Callback that reports progress as a count done out of a total.
 */
package kr.co.sysavan.sspatcher;

public interface NoticeListener {
    void onProgress(int done, int total);
}
