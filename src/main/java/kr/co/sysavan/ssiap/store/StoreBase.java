package kr.co.sysavan.ssiap.store;

/**
 * The local store that a StoreProvider makes.
 */
public abstract class StoreBase {
    /**
     * True when the local store holds the product as purchased. StoreManager answers false before
     * a store exists.
     */
    public abstract boolean isPurchased(String productId);
}
