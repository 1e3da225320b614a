/*
 * Product and user identity for a store request, fixed at construction. It also has a mutable
 * pending-item list, receipt id and status message, which start empty rather than null.
 */
package kr.co.sysavan.ssiap;

import java.util.ArrayList;

public class ProductBase {

    /**
     * 스토어에 등록된 상품 아이디
     */
    public final String productId;

    /**
     * 사용자 아이디
     */
    public final String userId;

    /**
     * 서버 아이디
     */
    public final String serverId;

    /**
     * 상품 이름
     */
    public final String itemTitle;

    /**
     * 상품의 유형
     */
    public final ItemType itemType;

    public ArrayList pendingItems = new ArrayList();

    public String receiptId = "";

    public String statusMessage = "";

    /**
     * Values are stored exactly as given, and nulls are not rejected.
     */
    public ProductBase(String productId, String userId, String serverId, String itemTitle, ItemType itemType) {
        this.productId = productId;
        this.userId = userId;
        this.serverId = serverId;
        this.itemTitle = itemTitle;
        this.itemType = itemType;
    }
}
