package kr.co.sysavan.ssiap;

/**
 * Where a GoogleStoreV3 host is in its billing setup. Saved by ordinal, so the order stays.
 */
enum StoreSetupState {
    /**
     * Stored by ordinal, so add new states only at the end. Otherwise a saved state reads back as
     * a different one.
     */
    Ready, StartSetup, Done
}
