package kr.co.sysavan.sspatcher;

import android.content.Context;

/**
 * Hears of the libraries' events. Patcher hands the patch data to onDataReady while it is locked.
 */
public interface EventListener {
    void onEvent(Context context, String type, String action, String label);

    /**
     * Does nothing by default, so an implementer needs only onEvent.
     */
    default void onDataReady(String updateData, String listData) {
    }
}
