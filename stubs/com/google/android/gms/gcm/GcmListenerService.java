package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * STAND-IN for Google Play services' GCM receiver (not served here). Starting the service with a
 * message's fields as extras delivers it: "from" is taken out and the rest is the message.
 */
public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        String from = extras.getString("from");
        extras.remove("from");
        onMessageReceived(from, extras);
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
