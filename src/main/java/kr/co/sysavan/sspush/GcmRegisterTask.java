/*
 * Fetches a GCM token for the stored sender id on a background thread, saves it under device_token
 * and then calls the owner's saveDeviceToken. The fetch and the preference writes run under the
 * SSPush_GCM class lock. Any exception is logged and swallowed, and the task returns null.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.util.Log;

import kr.co.sysavan.sspatcher.BackgroundTask;
import kr.co.sysavan.sspatcher.Logger;

class GcmRegisterTask extends BackgroundTask {
    final SSPush_GCM owner;
    final Context context;

    GcmRegisterTask(SSPush_GCM owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    protected Void runRegistration(Void... args) {
        try {
            // Locking on the class means two register tasks cannot fetch and store tokens at the
            // same time.
            synchronized(SSPush_GCM.class){
                com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(context.getApplicationContext());
    
                if(instanceID != null){
                    String senderId = PrefsStore.getString(context, "sender_id");
                    String token = instanceID.getToken(senderId, "GCM", null);
    
                    Logger.debug(SSPush_GCM.logTag, "Device registered, registration ID=" + token);
    
                    // dirty is set only when putString returns true. saveDeviceToken is called
                    // either way.
                    if (PrefsStore.putString(context, "device_token", token)) {
                        PrefsStore.putBoolean(context, "dirty", true);
                    }
    
                    owner.saveDeviceToken(context);
                }
            }

        } catch (Exception e) {
            Log.e(SSPush_GCM.logTag, "", e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return runRegistration((Void[]) args);
    }
}
