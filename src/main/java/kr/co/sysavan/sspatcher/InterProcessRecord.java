package kr.co.sysavan.sspatcher;

/**
 * One process's value for a key, as SSInterProcessDataProvider.getAllValues returns it.
 */
public final class InterProcessRecord {
    public final String value;

    /**
     * Only the value is kept; the row's owner is not.
     */
    InterProcessRecord(String value) {
        this.value = value;
    }
}
