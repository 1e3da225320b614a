package kr.co.sysavan.ssiap;

import android.app.Activity;

import java.util.Collection;

import org.json.JSONObject;

/**
 * What each store activity implements for StoreManager to drive. Each method starts or ends a
 * store operation on the host activity.
 */
public interface StoreHost {

    /**
     * 소유 상품 조회
     */
    void restoreAll();

    /**
     * 메시지 표시
     *
     * @param text 표시할 메시지
     */
    void showMessage(String text);

    /**
     * 상품의 소비를 처리한다.
     *
     * @param itemList 소비할 상품 리스트
     */
    void consume(Collection itemList);

    /**
     * 구매 요청을 시작한다.
     *
     * @param request 구매 요청 정보
     * @param etcData
     */
    void purchase(PurchaseRequest request, JSONObject etcData);

    /**
     * 마켓 종료
     */
    void close();

    /**
     * Activity 돌려주기
     *
     * @return Activity
     */
    Activity getActivity();

    /**
     * Frees resources held by the host's launcher.
     */
    void release();
}
