package kr.co.sysavan.ssiap.billing;

/**
 * The result of a billing setup, inventory query or purchase, with Play billing's response codes.
 */
public class SetupResult {
    /**
     * Only OK is a success. ERROR and any code not listed here become ERROR_ETC in
     * V3PurchaseListener.
     */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;

    private final int response;
    private final String message;

    public SetupResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public int getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "SetupResult: " + response + " " + message;
    }
}
