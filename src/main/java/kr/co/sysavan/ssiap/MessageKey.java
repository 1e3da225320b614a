/*
 * Maps each store outcome or progress step to a string resource. StoreManager's messageOf and
 * showProgress pick the key, and getMessage resolves resId through the application context.
 */
package kr.co.sysavan.ssiap;

/**
 * The messages the store shows, each with its string id.
 */
enum MessageKey {
    PROCESSING_PURCHASE(ResourceIds.ssiap_processing_purchase),
    PROCESSING_RESTORE(ResourceIds.ssiap_check_bought_history),
    PROCESSING_CONSUME(ResourceIds.ssiap_processing_consume),
    CONFIRM_PURCHASE(ResourceIds.ssiap_confirm_purchase),
    COMPLETE_PURCHASE(ResourceIds.ssiap_complete_purchase),
    SUCCESS_RESTORE(ResourceIds.ssiap_succ_restore),
    FAIL_RESTORE(ResourceIds.ssiap_fail_restore),
    CANCELED_PURCHASE(ResourceIds.ssiap_canceled_purchase),
    ALREADY_PURCHASED(ResourceIds.ssiap_already_purchased),
    FAIL_MAINTENANCE(ResourceIds.ssiap_fail_maintenance),
    FAIL_NETWORK(ResourceIds.ssiap_fail_network),
    FAIL_ETC(ResourceIds.ssiap_fail_etc);

    /**
     * A string resource id, read with Context.getString.
     */
    final int resId;

    MessageKey(int resId) {
        this.resId = resId;
    }
}
