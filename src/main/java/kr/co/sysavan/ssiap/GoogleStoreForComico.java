/*
 * Activity acting as the StoreHost for a flow that only purchases countable items; restoreAll and
 * consume throw. onCreate registers it with StoreManager, builds a BillingHelper from the license
 * key and restores the saved flag and setup state. onResume starts billing setup once. purchase
 * attaches a JSON payload, shows progress and queries inventory for the single product, handing
 * the result to ComicoPurchaseListener. Each onStart after an onStop arms a ten-minute timeout,
 * and cleanup shuts StoreManager down once, on a finishing pause or on destroy.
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
import java.util.List;

import kr.co.sysavan.ssiap.billing.BillingHelper;
import kr.co.sysavan.ssiap.store.StoreDatabase;
import kr.co.sysavan.sspatcher.Logger;

import org.json.JSONObject;

@Deprecated
public class GoogleStoreForComico extends Activity implements StoreHost {

    public GoogleStoreForComico() {
    }

    @Override
    public void restoreAll() {
        // When PurchaseFlowRunnable dispatches a RestoreAllFromMarket action to this host, the
        // call ends in IllegalStateException.
        throw new IllegalStateException("Not support restoreAll()");
    }

    @Override
    public void showMessage(String text) {
        launcher.showMessage(this, text);
    }

    @Override
    public void consume(Collection consumeItems) {
        // A Consume action dispatched to this host throws IllegalStateException in the same way.
        throw new IllegalStateException("Not support consume()");
    }

    @Override
    public void purchase(PurchaseRequest request, JSONObject etcData) {

        // Any other item type, such as SINGLE_PERMANENCY_ITEM, is rejected before the payload is
        // built or progress is shown.
        if (request.itemType != ItemType.COUNTABLE_ITEM) {
            throw new IllegalStateException("Only support countable item");
        }

        JSONObject extra = new JSONObject();

        // If a put throws, the exception is ignored and the purchase continues with whatever
        // fields were already added.
        try {
            extra.put("uid", request.userId);
            extra.put("store", "googlemarket");
            extra.put("etcdata", etcData);
        } catch (Exception e) {
        }

        // The payload is written onto the shared request object as a JSON string with the keys
        // uid, store ("googlemarket") and etcdata.
        request.payload = extra.toString();

        StoreManager.getInstance().showProgress(MessageKey.PROCESSING_PURCHASE);

        List<String> checkList = new ArrayList<String>();
        checkList.add(request.productId);
        // Queries inventory for just this one product id. The result goes to
        // ComicoPurchaseListener together with the same request object.
        billingHelper.queryInventoryAsync(false, checkList, new ComicoPurchaseListener(this, request));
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

    StoreLauncher launcher = new StoreLauncher();
    /**
     * Set by onStop and never cleared in this class. After the first stop, every onStart re-arms
     * the timeout.
     */
    boolean flagOnStop = false;
    /**
     * Saved by ordinal in onSaveInstanceState and read back by ordinal in onCreate. Reordering
     * ComicoSetupState would change how saved values are restored.
     */
    ComicoSetupState setupState = ComicoSetupState.Ready;
    /**
     * Field initializers run at construction, before onCreate, so this runnable already exists
     * when onStart or cleanup needs it.
     */
    Runnable timeoutRunnable = new ComicoTimeoutRunnable(this);

    kr.co.sysavan.ssiap.billing.BillingHelper billingHelper;
    /**
     * Static and bound to the main looper, so every instance shares it and posted runnables run on
     * the UI thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cast from StoreManager's store in onCreate. The cast throws ClassCastException if that store
     * is not a StoreDatabase.
     */
    StoreDatabase storeBridge;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("GoogleStoreCompat", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            StoreManager.getInstance().notifyResult(ResultCode.ERROR_ETC, null);
        } else {
            Logger.debug("GoogleStoreCompat", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("GoogleStoreCompat", "onConfigurationChanged " + newConfig.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("GoogleStoreCompat", "onCreate " + savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // requestWindowFeature only works before content is added, so it is called at the very
            // start of onCreate.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(null);
        }

        super.onCreate(savedInstanceState);
        // StoreManager later reaches this activity through the host set here, for purchase,
        // consume, restoreAll and close.
        StoreManager.getInstance().setHost(this);
        // The same bundle later receives the output of billingHelper.saveState in
        // onSaveInstanceState.
        billingHelper = new BillingHelper(this, StoreConfig.licenseKey, savedInstanceState);
        billingHelper.setPurchaseListener(purchaseListener);
        billingHelper.setLogger(Logger.defaultLogger);
        storeBridge = (StoreDatabase) StoreManager.getInstance().getStore();
        launcher.init(this, savedInstanceState);

        if (savedInstanceState != null) {
            flagOnStop = savedInstanceState.getBoolean("mFlagOnStop", false);
            // A missing key gives 0, the first ComicoSetupState constant. An out-of-range ordinal
            // would throw ArrayIndexOutOfBoundsException.
            setupState = ComicoSetupState.values()[savedInstanceState.getInt("mSetupState", 0)];
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("GoogleStoreCompat", "onDestory");

        if (billingHelper != null) {
            billingHelper.dispose();
        }

        // cleanup still runs after the helper is disposed. Its own flag keeps a second call from
        // repeating the shutdown.
        billingHelper = null;
        cleanup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("GoogleStoreCompat", "onPause " + isFinishing());

        // Only a pause while finishing cleans up; any other pause leaves StoreManager running.
        if (isFinishing()) {
            cleanup();
        }
    }

    private boolean cleanedUp = false;

    /**
     * Both onPause (while finishing) and onDestroy call this method. The cleanedUp flag makes the
     * timeout removal and StoreManager.shutdown happen only once per instance.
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
        // Only the Ready state starts setup. The state leaves Ready right away and
        // ComicoSetupListener later sets Done, so later resumes skip setup, as does a restored
        // StartSetup or Done state.
        if (setupState == ComicoSetupState.Ready) {
            setupState = ComicoSetupState.StartSetup;
            billingHelper.startSetup(new ComicoSetupListener(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("GoogleStoreCompat", "onSaveInstanceState");
        launcher.saveState(outState);
        outState.putBoolean("mFlagOnStop", flagOnStop);
        outState.putInt("mSetupState", setupState.ordinal());
        billingHelper.saveState(outState);
    }

    /**
     * Created at construction, so it exists when onCreate passes it to
     * billingHelper.setPurchaseListener.
     */
    kr.co.sysavan.ssiap.billing.PurchaseListener purchaseListener = new ComicoPurchaseEventListener(this);

    @Override
    protected void onStart() {
        super.onStart();
        if (flagOnStop) {
            Logger.info("GoogleStoreCompat", "onStart");
            // 600000 ms is 10 minutes.
            // A return replaces the timeout of an earlier return, so only the latest one runs.
            mainHandler.removeCallbacks(timeoutRunnable);
            mainHandler.postDelayed(timeoutRunnable, 600000L);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records that the activity left the foreground, so the next onStart arms the timeout.
        flagOnStop = true;
    }

}
