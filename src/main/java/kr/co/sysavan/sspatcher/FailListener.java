/*
 * Callback with no arguments, run when an operation reports failure.
 */
package kr.co.sysavan.sspatcher;

public interface FailListener {
    void onFailed();
}
