package kr.co.sysavan.ssiap;

/**
 * 수행된 액션의 결과 코드
 * */
public enum ResultCode {
    /** 성공 */
    SUCCESS,

    /** 성공이지만 구매한 아이템이 없음 */
    SUCCESS_BUT_NO_PURCHASED_ITEM,

    /** 시스템 오류 */
    ERROR_SYSTEM_ERROR,

    /** 스토어 점검 */
    ERROR_MAINTENANCE,

    /** 스토어 타임아웃 */
    ERROR_TIMEOUT,

    /** 구매 도중 사용자가 취소 */
    ERROR_PURCHASE_CANCEL,

    /** 기타 실패 */
    ERROR_ETC,

    /** 이미 구입한 아이템 */
    ERROR_PURCHASED_ALREADY,

    /**
     * Values after SUCCESS_BUT_NO_PURCHASED_ITEM are failures.
     */
    ;
}
