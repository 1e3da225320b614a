/*
 * Reacts to events whose type equals "paid_user", ignoring case, by calling
 * PushSettings.onPaidUser; it ignores all other events.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

import kr.co.sysavan.sspatcher.EventListener;

final class PaidUserListener implements EventListener {
    @Override
    public void onEvent(Context context, String type, String action, String label) {
        if("paid_user".equalsIgnoreCase(type)) {
            PushSettings.onPaidUser(context);
        }
    }
}
