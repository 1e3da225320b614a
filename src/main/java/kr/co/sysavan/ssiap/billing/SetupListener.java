/*
 * Receives the billing setup's result once setup has finished.
 */
package kr.co.sysavan.ssiap.billing;

public interface SetupListener {
    void onSetupFinished(SetupResult result);
}
