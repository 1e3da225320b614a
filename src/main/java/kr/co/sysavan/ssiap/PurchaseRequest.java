/*
 * Purchase request built from a ProductBase, with an order id and a payload that the host's
 * purchase fills in.
 */
package kr.co.sysavan.ssiap;

public class PurchaseRequest extends ProductBase {

    public String orderId = null;

    /**
     * 구매 요청에 포함되는 페이로드
     */
    public String payload = null;

    /**
     * Copies only the five identity fields. The list, receipt id and status message start fresh.
     */
    public PurchaseRequest(ProductBase base) {
        super(base.productId, base.userId, base.serverId, base.itemTitle, base.itemType);
    }

}
