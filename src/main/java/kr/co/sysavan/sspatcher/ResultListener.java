/*
 * Callback with no arguments, run once something is ready.
 */
package kr.co.sysavan.sspatcher;

public interface ResultListener {
    void onReady();
}
