/*
 * Deletes the GCM token for the stored sender id on a background thread, stores an empty
 * device_token, sets dirty and calls the owner's saveDeviceToken. Unlike registration, it takes no
 * class lock.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.util.Log;

import kr.co.sysavan.sspatcher.BackgroundTask;

class GcmUnregisterTask extends BackgroundTask {
    
    final SSPush_GCM owner;
    final Context context;

    GcmUnregisterTask(SSPush_GCM owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    protected Void runUnregistration(Void... args) {
        try {
            com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(context.getApplicationContext());
            if (instanceID != null) {
                String senderId = PrefsStore.getString(context, "sender_id");
                // If deleteToken throws, the catch skips the writes below, so the stored token and
                // dirty are left as they were.
                instanceID.deleteToken(senderId, "GCM");
               
                Log.d(SSPush_GCM.logTag, "Device unregistered");

                // The token is blanked rather than removed.
                PrefsStore.putString(context, "device_token", "");
                PrefsStore.putBoolean(context, "dirty", true);

                owner.saveDeviceToken(context);
            }

        } catch (Exception e) {
            Log.e(SSPush_GCM.logTag, "", e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runUnregistration((Void[]) args);
    }
}
