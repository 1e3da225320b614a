package kr.co.sysavan.ssiap;

/**
 * The item type decides whether a product can be bought again.
 */
public enum ItemType {
    /** 1회 구매만 가능한 아이템 (영구적) */
    SINGLE_PERMANENCY_ITEM,

    /** 컨슘(소비)이 가능한 아이템 */
    COUNTABLE_ITEM,
}
