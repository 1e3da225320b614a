/*
 * Purchase states a saved row can hold; stored by name.
 */
package kr.co.sysavan.ssiap.billing;

public enum PurchaseState {
    PURCHASED
}
