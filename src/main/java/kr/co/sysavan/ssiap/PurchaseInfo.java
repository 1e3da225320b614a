/*
 * Order id and purchase token of a purchase; ConsumeItem extends it.
 */
package kr.co.sysavan.ssiap;

public class PurchaseInfo {
    /**
     * 주문번호
     */
    public String orderId;

    /**
     * 구매 토큰
     */
    public String purchaseToken;
}
