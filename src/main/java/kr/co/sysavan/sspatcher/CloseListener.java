/*
 * Receives a close event with one flag, okClicked.
 */
package kr.co.sysavan.sspatcher;

public interface CloseListener {
    void onClose(boolean okClicked);
}
