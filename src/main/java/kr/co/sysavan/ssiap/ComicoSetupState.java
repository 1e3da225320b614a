package kr.co.sysavan.ssiap;

/**
 * Where a GoogleStoreForComico host is in its billing setup. Saved by ordinal, so the order stays.
 */
enum ComicoSetupState {
    /**
     * Stored by ordinal, so add new states only at the end. Otherwise a saved state reads back as
     * a different one.
     */
    Ready, StartSetup, Done
}
