package kr.co.sysavan.ssiap;

import java.util.Collection;

/**
 * Lets callers edit the purchase and offer collections in place before inventory handling goes on.
 */
public interface InventoryFilter {
    /**
     * 전달되는 구매 목록과 상품 목록을 가공한다.
     *
     * @param refresh
     * @param purchaseList 구매가 완료된 목록
     * @param offerList    결제 요청할 수 있는 상품 목록
     * @return false 를 리턴하면 이후 인벤토리 처리를 수행하지 않음
     */
    boolean filter(boolean refresh, Collection purchaseList, Collection offerList);
}
