/*
 * Receives an inventory query's result and, on success, the owned purchases.
 */
package kr.co.sysavan.ssiap.billing;

public interface InventoryListener {
    void onQueryInventoryFinished(SetupResult result, Inventory inventory);
}
