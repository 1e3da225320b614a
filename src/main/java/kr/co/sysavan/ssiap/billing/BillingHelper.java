/*
 * Wraps BillingService for a store host and delivers every result asynchronously. Setup, inventory
 * and purchase outcomes are posted to the main looper through post, which drops them once dispose
 * has run. A purchase is bought at once, then its outcome is packed into an Intent and fed to
 * handleActivityResult, the same path a real activity result takes. requestCode ties a launch to
 * its one result and survives recreation through saveState and the constructor's bundle.
 */
package kr.co.sysavan.ssiap.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.util.List;

import kr.co.sysavan.sspatcher.Logger;

import org.json.JSONException;

/**
 * Talks to the billing service for a store host. Every listener call comes on the main looper,
 * and none after dispose().
 */
public class BillingHelper {
    private static final String REQUEST_CODE = "ssiap.billing.requestCode";

    private final Context context;
    private final String licenseKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no purchase is awaited; handleActivityResult refuses any code that differs.
     */
    private int requestCode = -1;
    /**
     * Set for each launch and cleared after one result; purchaseListener is the fallback.
     */
    private PurchaseListener launchListener = null;
    private PurchaseListener purchaseListener = null;
    private Logger logger = null;
    private boolean disposed = false;

    public BillingHelper(Context context, String licenseKey, Bundle savedState) {
        this.context = context;
        this.licenseKey = licenseKey;
        if (savedState != null) {
            requestCode = savedState.getInt(REQUEST_CODE, -1);
        }
    }

    public void setPurchaseListener(PurchaseListener listener) {
        this.purchaseListener = listener;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    private void log(String msg) {
        if (logger != null) {
            Logger.debug("BillingHelper", msg);
        }
    }

    private void post(Runnable delivery) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the delivery runs, not when it is posted, so a dispose in between
                // still suppresses it.
                if (!disposed) {
                    delivery.run();
                }
            }
        });
    }

    public void startSetup(final SetupListener listener) {
        log("startSetup");
        post(new Runnable() {
            @Override
            public void run() {
                // Setup reports OK unconditionally, but the report still arrives later, never
                // inside this call.
                listener.onSetupFinished(new SetupResult(SetupResult.OK, "Setup successful."));
            }
        });
    }

    /** Every owned purchase; the sku list never narrows it, and no product details are served. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryListener listener) {
        log("queryInventoryAsync");
        Inventory inventory = new Inventory();
        SetupResult result = new SetupResult(SetupResult.OK, "Inventory refresh successful.");
        try {
            // Purchases are read now, synchronously; only the listener call is deferred.
            for (String json : BillingService.getPurchases()) {
                inventory.getPurchases().add(new Purchase(json, ""));
            }
        } catch (JSONException e) {
            result = new SetupResult(SetupResult.ERROR, "Bad purchase data: " + e.getMessage());
            // On a parse error the listener gets a failed result and a null inventory, so it must
            // check the result first.
            inventory = null;
        }
        final SetupResult finalResult = result;
        final Inventory finalInventory = inventory;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, PurchaseListener listener, String payload) {
        log("launchPurchaseFlow " + sku);
        this.requestCode = requestCode;
        this.launchListener = listener;
        int response = BillingService.buy(sku, payload);
        // RESPONSE_CODE carries the service's response, which handleActivityResult reads back as
        // the billing response.
        final Intent data = new Intent().putExtra("RESPONSE_CODE", response);
        if (response == BillingService.RESULT_OK) {
            for (String json : BillingService.getPurchases()) {
                try {
                    if (new Purchase(json, "").getSku().equals(sku)) {
                        // If several owned purchases have this sku, the last one read is kept.
                        data.putExtra("INAPP_PURCHASE_DATA", json);
                    }
                } catch (JSONException e) {
                    log("bad purchase data " + e.getMessage());
                }
            }
        }
        final int resultCode = response == BillingService.RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        post(new Runnable() {
            @Override
            public void run() {
                // Passes the parameter requestCode, so if another launch replaces the field before
                // this runs, the result is refused.
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (disposed || requestCode != this.requestCode) {
            return false;
        }
        // Cleared first, so a second delivery of the same result is refused.
        this.requestCode = -1;
        PurchaseListener listener = launchListener != null ? launchListener : purchaseListener;
        launchListener = null;
        int response;
        if (data == null) {
            // Without data, a cancel becomes USER_CANCELED and any other result becomes ERROR.
            response = resultCode == Activity.RESULT_CANCELED ? SetupResult.USER_CANCELED : SetupResult.ERROR;
        } else {
            // A missing RESPONSE_CODE counts as OK.
            response = data.getIntExtra("RESPONSE_CODE", SetupResult.OK);
        }
        Purchase purchase = null;
        if (response == SetupResult.OK) {
            try {
                // A parse failure turns an OK response into ERROR and leaves the purchase null.
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), "");
            } catch (JSONException | NullPointerException e) {
                response = SetupResult.ERROR;
            }
        }
        log("purchase finished " + response);
        if (listener != null) {
            listener.onPurchaseFinished(new SetupResult(response, "Purchase finished."), purchase);
        }
        // True means the result was taken, even when no listener was set.
        return true;
    }

    public boolean consume(Purchase purchase) {
        log("consume " + purchase.getSku());
        return BillingService.consume(purchase.getPurchaseToken());
    }

    public void saveState(Bundle outState) {
        outState.putInt(REQUEST_CODE, requestCode);
    }

    public void dispose() {
        log("dispose");
        disposed = true;
    }
}
