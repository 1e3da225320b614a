/*
 * Purchase record given to GoogleStoreV3.consume, which reads its purchaseToken.
 */
package kr.co.sysavan.ssiap;

public class ConsumeItem extends PurchaseInfo {
}
