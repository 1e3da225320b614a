/*
 * Activity that carries out StoreManager's pending actions through BillingHelper. purchase
 * launches a purchase flow with a JSON payload, consume queries inventory for the items' purchase
 * tokens, and restoreAll queries the whole inventory; listeners bound to this activity receive
 * each result. processInventory rebuilds the local StoreDatabase from an inventory. The lifecycle
 * handling matches the Comico host: setup runs once from onResume, each return from stop arms a
 * ten-minute timeout, and cleanup shuts StoreManager down once.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kr.co.sysavan.ssiap.billing.BillingHelper;
import kr.co.sysavan.ssiap.billing.Inventory;
import kr.co.sysavan.ssiap.billing.InventoryListener;
import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.PurchaseListener;
import kr.co.sysavan.ssiap.billing.PurchaseState;
import kr.co.sysavan.ssiap.store.StoreDatabase;
import kr.co.sysavan.sspatcher.Logger;

import org.json.JSONObject;

public class GoogleStoreV3 extends Activity implements StoreHost {

    public GoogleStoreV3() {
    }

    // Impl StoreHost

    @Override
    public void restoreAll() {
        StoreManager.getInstance().showProgress(MessageKey.PROCESSING_RESTORE);
        // Passes no product list. The result goes to inventoryListener, a V3InventoryListener
        // bound to this activity.
        billingHelper.queryInventoryAsync(false, null, inventoryListener);
    }

    @Override
    public void showMessage(String text) {
        launcher.showMessage(this, text);
    }

    @Override
    public void consume(Collection consumeItems) {
        StoreManager.getInstance().showProgress(MessageKey.PROCESSING_CONSUME);
        List<String> checkList = new ArrayList<String>();
        // consumeItems must not be null, and every element must be a ConsumeItem, or the cast
        // below throws ClassCastException.
        Iterator it = consumeItems.iterator();
        while (it.hasNext()) {
            ConsumeItem item = (ConsumeItem) it.next();
            checkList.add(item.purchaseToken);
        }

        // An empty collection skips the billing query. V3EmptyConsumeRunnable is posted instead of
        // run directly, so it runs on the main thread after consume returns.
        if (checkList.isEmpty()) {
            Logger.debug("GoogleStoreV3", "consume -> checkList is empty skip");
            mainHandler.post(new V3EmptyConsumeRunnable(this));
        } else {
            Logger.debug("GoogleStoreV3", "consume -> queryInventoryAsync start");
            // V3ConsumeListener receives the original items along with the token list built above.
            billingHelper.queryInventoryAsync(true, checkList, new V3ConsumeListener(this, consumeItems));
        }
    }

    @Override
    public void purchase(PurchaseRequest request, JSONObject etcData) {
        // Unlike the Comico host, purchase here accepts every item type. Only the store value in
        // the payload differs: "googlemarketv3".
        JSONObject extra = new JSONObject();

        try {
            extra.put("uid", request.userId);
            extra.put("store", "googlemarketv3");
            extra.put("etcdata", etcData);
        } catch (Exception e) {
        }

        request.payload = extra.toString();

        StoreManager.getInstance().showProgress(MessageKey.PROCESSING_PURCHASE);
        // 10001 is the request code for the launched flow. Results that reach onActivityResult go
        // first to billingHelper.handleActivityResult.
        billingHelper.launchPurchaseFlow(this, request.productId, 10001, purchaseListener, request.payload);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void release() {
        launcher.release();
    }

    /**
     * Created in onCreate, not at construction, so it is null until onCreate runs.
     */
    StoreLauncher launcher;
    BillingHelper billingHelper;
    /**
     * The StoreManager store, cast in onCreate, which processInventory clears and refills.
     */
    StoreDatabase database;
    boolean flagOnStop = false;
    /**
     * Saved and restored by ordinal, like the flag below it, so reordering StoreSetupState changes
     * how saved values are read back.
     */
    StoreSetupState setupState = StoreSetupState.Ready;
    Runnable timeoutRunnable = new V3TimeoutRunnable(this);

    /**
     * Static and on the main looper, so it is shared by every instance and runs posted work on the
     * UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("GoogleStoreV3", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            StoreManager.getInstance().notifyResult(ResultCode.ERROR_ETC, null);
        } else {
            Logger.debug("GoogleStoreV3", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("GoogleStoreV3", "onConfigurationChanged " + newConfig.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("GoogleStoreV3", "onCreate " + savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(null);
        }

        super.onCreate(savedInstanceState);
        StoreManager.getInstance().setHost(this);
        billingHelper = new BillingHelper(this, StoreConfig.licenseKey, savedInstanceState);
        billingHelper.setPurchaseListener(purchaseListener);
        billingHelper.setLogger(Logger.defaultLogger);
        database = (StoreDatabase) StoreManager.getInstance().getStore();
        // Reset first, then overwritten from the bundle if there is one, so a fresh creation does
        // not arm a timeout on its first onStart.
        flagOnStop = false;
        launcher = new StoreLauncher();
        launcher.init(this, savedInstanceState);

        if (savedInstanceState != null) {
            flagOnStop = savedInstanceState.getBoolean("mFlagOnStop", false);
            // A missing key gives ordinal 0. An out-of-range value would throw
            // ArrayIndexOutOfBoundsException.
            setupState = StoreSetupState.values()[savedInstanceState.getInt("mSetupState", 0)];
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("GoogleStoreV3", "onDestory");

        if (billingHelper != null) {
            billingHelper.dispose();
        }

        billingHelper = null;
        cleanup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("GoogleStoreV3", "onPause " + isFinishing());

        // Only a finishing pause cleans up; other pauses keep StoreManager alive.
        if (isFinishing()) {
            cleanup();
        }
    }

    private boolean cleanedUp = false;

    /**
     * Called from both onPause and onDestroy. The cleanedUp flag limits the timeout removal and
     * the shutdown to one run per instance.
     */
    private void cleanup() {
        if (!cleanedUp) {
            cleanedUp = true;
            mainHandler.removeCallbacks(timeoutRunnable);
            StoreManager.getInstance().shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setup starts only from Ready, and the state moves to StartSetup immediately, so a second
        // resume does not start setup again.
        if (setupState == StoreSetupState.Ready) {
            setupState = StoreSetupState.StartSetup;
            billingHelper.startSetup(new V3SetupListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("GoogleStoreV3", "onSaveInstanceState");
        launcher.saveState(outState);
        outState.putBoolean("mFlagOnStop", flagOnStop);
        outState.putInt("mSetupState", setupState.ordinal());
        billingHelper.saveState(outState);
    }

    /**
     * Replaces the database contents with the inventory. It clears first, then stores each
     * purchase whose state equals 0, always as PurchaseState.PURCHASED. The return value counts
     * every purchase, including skipped ones: three purchases, one with state 1, save two rows and
     * return 3.
     */
    int processInventory(Inventory inventory) {
        database.clear();
        List<Purchase> list = inventory.getPurchases();

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();

            Logger.debug("GoogleStoreV3", "  - " + purchase.getSku() + " " + purchase.getPurchaseTime() + " " + purchase.getPurchaseState());

            // Purchases with any other state are logged above but not stored.
            if (purchase.getPurchaseState() == 0) {
                database.savePurchase(purchase.getOrderId(), purchase.getSku(),
                        PurchaseState.PURCHASED, purchase.getPurchaseToken(),
                        purchase.getDeveloperPayload(), purchase.getSignature(),
                        purchase.getOriginalJson());
            }
        }

        return list.size();
    }

    /**
     * Both listeners are created at construction, before onCreate hands purchaseListener to the
     * helper.
     */
    InventoryListener inventoryListener = new V3InventoryListener(this);

    PurchaseListener purchaseListener = new V3PurchaseListener(this);

    @Override
    protected void onStart() {
        super.onStart();
        if (flagOnStop) {
            Logger.info("GoogleStoreV3", "onStart");
            // 600000 ms is 10 minutes. When it fires, the pending action is expected to end with a
            // timeout.
            // A return replaces the timeout of an earlier return, so only the latest one runs.
            mainHandler.removeCallbacks(timeoutRunnable);
            mainHandler.postDelayed(timeoutRunnable, 600000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records the stop, so the next onStart arms the ten-minute timeout.
        flagOnStop = true;
    }

}
