/*
 * Keeps one process-wide request at a time. purchase, restoreAll and consume store their input in
 * fields, then begin records the action and callbacks and starts the provider's host activity. The
 * host calls setHost and gets the store, and once setup ends onSetupFinished posts the next step.
 * Listeners report through notifyResult, which tells the caller, shows or skips a message and
 * closes the store. reset and shutdown clear this shared state, and a new call overwrites whatever
 * an earlier, unfinished one left.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

import kr.co.sysavan.ssiap.store.StoreBase;
import kr.co.sysavan.sspatcher.Logger;

import org.json.JSONObject;

/**
 * The library's entry: purchase, restore and consume. Each call starts the store host activity,
 * which runs the pending action once billing is set up and reports back through notifyResult.
 */
public class StoreManager {
    private static StoreManager instance = null;

    /**
     * Every close and flow step is posted here, so each runs on the main thread after the current
     * callback returns.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    StoreHost host = null;
    PurchaseRequest request = null;
    JSONObject extraData = null;
    Collection consumeItems = null;
    /**
     * Set by begin and cleared by clearPending, which notifyResult calls, and by reset.
     */
    PendingAction pendingAction = PendingAction.None;

    StoreProvider provider = new StoreImpl_Main();
    /**
     * Made on first use and then kept, so isAlreadyPurchased answers false until some call has
     * created it.
     */
    StoreBase store = null;
    Context context = null;
    /** The running action; it outlives clearPending so that the result picks the right message. */
    PendingAction action = PendingAction.None;
    CompletionCallback completionCallback = null;
    ErrorHandler errorHandler = null;
    InventoryFilter inventoryFilter = null;
    /**
     * At most one progress dialog is up; showProgress replaces it and notifyResult dismisses it.
     */
    ProgressDialog progress = null;

    private StoreManager() {
    }

    public static synchronized StoreManager getInstance() {
        if (instance == null) {
            instance = new StoreManager();
        }
        return instance;
    }

    public void purchase(Activity activity, ProductBase product, JSONObject extraData, CompletionCallback callback,
            ErrorHandler errorHandler) {
        // The product is wrapped in a new request, replacing any earlier one.
        this.request = new PurchaseRequest(product);
        this.extraData = extraData;
        begin(activity, PendingAction.Purchase, callback, errorHandler);
    }

    public void restoreAll(Activity activity, InventoryFilter filter, CompletionCallback callback, ErrorHandler errorHandler) {
        this.inventoryFilter = filter;
        begin(activity, PendingAction.RestoreAllFromMarket, callback, errorHandler);
    }

    /** The items are ConsumeItems; only their purchaseToken is used. */
    public void consume(Activity activity, Collection consumeItems, CompletionCallback callback, ErrorHandler errorHandler) {
        this.consumeItems = consumeItems;
        begin(activity, PendingAction.Consume, callback, errorHandler);
    }

    public boolean isAlreadyPurchased(String productId) {
        return store != null && store.isPurchased(productId);
    }

    private void begin(Activity activity, PendingAction next, CompletionCallback callback, ErrorHandler errorHandler) {
        // The application context outlives the calling activity and is what getMessage reads
        // strings from.
        context = activity.getApplicationContext();
        if (store == null) {
            store = provider.createStore(activity);
        }
        this.completionCallback = callback;
        this.errorHandler = errorHandler;
        pendingAction = next;
        action = next;
        // The host is started only after the callbacks and pendingAction are set, so they are in
        // place when it runs.
        provider.prepare(activity);
        activity.startActivity(new Intent(activity, provider.getStoreClass(activity)));
    }

    void setHost(StoreHost host) {
        this.host = host;
    }

    StoreBase getStore() {
        if (store == null) {
            // Needs a host set by setHost when begin has not created the store yet.
            store = provider.createStore(host.getActivity());
        }
        return store;
    }

    void showProgress(MessageKey key) {
        dismissProgress();
        progress = new ProgressDialog(host.getActivity());
        progress.setMessage(getMessage(key));
        // Not cancelable, so only dismissProgress removes it, called from notifyResult, reset,
        // shutdown or a new showProgress.
        progress.setCancelable(false);
        progress.show();
    }

    private void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    String getMessage(MessageKey key) {
        return context.getString(key.resId);
    }

    void clearPending() {
        pendingAction = PendingAction.None;
    }

    void onSetupFinished() {
        handler.post(new PurchaseFlowRunnable(this));
    }

    /**
     * Tells the caller (onComplete on success, the ErrorHandler on failure), then shows the
     * result's message unless the ErrorHandler took it; the message's OK closes the store.
     */
    void notifyResult(ResultCode result, Object data) {
        Logger.debug("StoreManager", "notifyResult " + result + " " + data);
        dismissProgress();
        clearPending();
        boolean handled = false;
        // Success is decided by declaration order. Every ResultCode at or before
        // SUCCESS_BUT_NO_PURCHASED_ITEM goes to onComplete and each later one to the ErrorHandler,
        // so reordering the enum changes this split.
        if (result.ordinal() <= ResultCode.SUCCESS_BUT_NO_PURCHASED_ITEM.ordinal()) {
            if (completionCallback != null) {
                completionCallback.onComplete();
            }
        } else if (errorHandler != null) {
            // A true return suppresses the message below and closes the store directly.
            handled = errorHandler.handle(result);
        }
        MessageKey key = messageOf(result);
        // Without a host the message has nowhere to go, so the store is just closed.
        if (key != null && !handled && host != null) {
            host.showMessage(getMessage(key));
        } else {
            handler.post(new StoreCloseRunnable(this));
        }
    }

    /**
     * Example: a restore that finds nothing gets SUCCESS_BUT_NO_PURCHASED_ITEM and shows
     * FAIL_RESTORE, while a consume with SUCCESS returns null and closes without a message. Every
     * unlisted code, such as ERROR_SYSTEM_ERROR or ERROR_ETC, shows FAIL_ETC.
     */
    private MessageKey messageOf(ResultCode result) {
        switch (result) {
        case SUCCESS:
            if (action == PendingAction.Purchase) {
                return MessageKey.COMPLETE_PURCHASE;
            }
            return action == PendingAction.RestoreAllFromMarket ? MessageKey.SUCCESS_RESTORE : null;
        case SUCCESS_BUT_NO_PURCHASED_ITEM:
            return action == PendingAction.RestoreAllFromMarket ? MessageKey.FAIL_RESTORE : null;
        case ERROR_PURCHASE_CANCEL:
            return MessageKey.CANCELED_PURCHASE;
        case ERROR_PURCHASED_ALREADY:
            return MessageKey.ALREADY_PURCHASED;
        case ERROR_MAINTENANCE:
            return MessageKey.FAIL_MAINTENANCE;
        case ERROR_TIMEOUT:
            return MessageKey.FAIL_NETWORK;
        default:
            return MessageKey.FAIL_ETC;
        }
    }

    /** Forgets the request and its callbacks and closes the store, reporting nothing. */
    void reset() {
        pendingAction = PendingAction.None;
        // Unlike clearPending this also drops action, so a later SUCCESS would map to no message.
        action = PendingAction.None;
        request = null;
        extraData = null;
        consumeItems = null;
        completionCallback = null;
        errorHandler = null;
        inventoryFilter = null;
        dismissProgress();
        handler.post(new StoreCloseRunnable(this));
    }

    /** The host's cleanup. */
    void shutdown() {
        dismissProgress();
        if (host != null) {
            host.release();
            host = null;
        }
        handler.post(new PurchaseResetRunnable(this));
    }
}
