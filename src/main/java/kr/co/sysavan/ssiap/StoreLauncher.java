/*
 * Shows a store result in an alert and keeps its text across activity recreation. saveState writes
 * the text only while the dialog is up, and init shows it again from the saved bundle. OK and
 * cancel both post a StoreCloseRunnable to StoreManager's main-looper handler. release dismisses
 * the dialog and drops the activity.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows a host's result message. Its OK, or a cancel, closes the store.
 */
class StoreLauncher implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private Activity activity = null;
    private AlertDialog dialog = null;
    /**
     * Kept so saveState can write the message without reading it back from the dialog.
     */
    private String text = null;

    StoreLauncher() {
    }

    /** Shows again the message that was up when the host was recreated. */
    void init(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (savedInstanceState != null && savedInstanceState.getString("ssiap.message") != null) {
            showMessage(activity, savedInstanceState.getString("ssiap.message"));
        }
    }

    void saveState(Bundle outState) {
        // A dismissed dialog saves nothing, so a recreated host shows no stale message.
        if (dialog != null && dialog.isShowing()) {
            outState.putString("ssiap.message", text);
        }
    }

    void showMessage(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
        dialog = new AlertDialog.Builder(activity).setTitle(ResourceIds.ssiap_alert_title_info).setMessage(text)
                .setPositiveButton(ResourceIds.ssiap_btn_confirm, this).setOnCancelListener(this).show();
    }

    void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StoreManager.getInstance().handler.post(new StoreCloseRunnable(StoreManager.getInstance()));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        StoreManager.getInstance().handler.post(new StoreCloseRunnable(StoreManager.getInstance()));
    }
}
