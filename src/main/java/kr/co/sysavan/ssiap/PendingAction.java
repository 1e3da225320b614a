/*
 * The action StoreManager holds for PurchaseFlowRunnable, which switches on it; None does nothing.
 */
package kr.co.sysavan.ssiap;

public enum PendingAction {
    None,
    Purchase,

    RestoreAllFromMarket,
    Consume,
}
