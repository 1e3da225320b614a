package kr.co.sysavan.ssiap;

/**
 * The order id and the market's confirmation data.
 */
public class PurchaseData {
    /**
     * 주문번호
     */
    public String orderId;

    /**
     * 마켓에서 반환해준 컨펌 Data
     */
    public String signature;
}
