package kr.co.sysavan.ssiap.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The owned purchases. The list is live: filters and consume edit it in place.
 */
public class Inventory {
    /**
     * getPurchases hands out this very list, not a copy.
     */
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
