/*
 * Receives GCM messages and token refreshes. Non-empty message bundles go to
 * PushNotifier.handlePush. On a token refresh, the handler for the stored push type registers the
 * device again, but only if its class is exactly SSPush_GCM.
 */
package kr.co.sysavan.sspush;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;

import kr.co.sysavan.sspatcher.Logger;

public class SSPushService_GCM extends GcmListenerService {
    static final String logTag =  PushSettings.TAG_PREFIX + "_Service_Google";

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Empty bundles are dropped and show no notification.
        if (!bundle.isEmpty()) {
            PushNotifier.handlePush(getApplicationContext(), bundle);
        }
    }

    /**
     * GCM 프로그램에서, Instance ID가 Rotate되는 상황 처리 루틴
     */
    public static class InstanceIDService extends InstanceIDListenerService {

        @Override
        public void onTokenRefresh() {
            // Fetch updated Instance ID token after a refresh

            Logger.debug(SSPushService_GCM.logTag, "onTokentRefresh()");

            PushType pushType = PushSettings.getPushType(this);
            PushHandler pushHandler = PushSettings.createHandler(pushType);

            // The class check is exact, so a subclass of SSPush_GCM would not register again.
            if (pushHandler != null && pushHandler.getClass().equals(SSPush_GCM.class)) {
                pushHandler.registerDevice(this);
            }
        }
    }
}
