package kr.co.sysavan.ssiap;

/**
 * 스토어의 종류
 * */
public enum StoreType {
    /** SKT 스토어 */
    SKTStore,

    /** 삼성스토어 */
    SamsungStore,

    /** 아마존 스토어 */
    AmazonStore,

    /** 구글스토어 V3 */
    GoogleStoreV3,

    /** 엔스토어 */
    NStore,
    
    /** 샤오미 스토어 */
    Xiaomi,

    /** 알리페이  */
    Alipay,

    /**
     * Code that persists or compares ordinals depends on the order of these constants.
     */
    ;
}
