/*
 * Implements PushHandler for Google Cloud Messaging. registerDeviceWithSettings records the
 * handler class and sender id. When Play Services is present, it then registers or unregisters
 * according to PushSettings.isRegistrationEnabled. Both run as tasks on PushSettings.executor.
 * saveDeviceToken counts its calls in "register_cnt" and marks the token dirty every fifth call,
 * so that PushRegisterTask sends it again.
 */
package kr.co.sysavan.sspush;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.io.File;

import kr.co.sysavan.sspatcher.FileUtils;
import kr.co.sysavan.sspatcher.Logger;

public class SSPush_GCM extends Activity implements PushHandler {

    static final String logTag =  PushSettings.TAG_PREFIX + "_Google";

    @Override
    public void registerDeviceWithSettings(Context context, PushSettings2 settings) {
        // From here on, the application context rather than the caller's is stored and passed to
        // the tasks.
        context = context.getApplicationContext();
        // A sender id left at the PushSettings2 default is replaced before it is stored under
        // "sender_id".
        if ("__default__sender__id__".equals(settings.senderId)) {
            settings.senderId = "YOUR_GCM_SENDER_ID";
        }

        PushSettings.saveActivityClass( context, SSPush_GCM.class.getName() );
        PrefsStore.putString( context, "sender_id", settings.senderId);

        if(!isPlayServicesAvailable(context)) {
            Logger.error(logTag, "Google Play Service not available");
        } else {

            if( PushSettings.isRegistrationEnabled(context) )
                registerDevice(context);
            else
                unregisterDevice(context);
        }
    }

    private static boolean isPlayServicesAvailable(Context context) {
        // Requires API level 9 first. The && short-circuits, so older devices never call into Play
        // Services.
        boolean available = Build.VERSION.SDK_INT >= 9 &&
            com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        return available;
    }


    /**
     * Registers the application with GCM asynchronously.
     */
    private void registerInBackground(Context context) {
        // Runs on the shared PushSettings.executor with no arguments.
        GcmRegisterTask gcmRegTask = new GcmRegisterTask(this, context);
        gcmRegTask.executeOnExecutor(PushSettings.executor, new Void[0]);
    }

    private void unregisterInBackground(Context context) {
        GcmUnregisterTask gcmUnregTask = new GcmUnregisterTask(this, context);
        gcmUnregTask.executeOnExecutor(PushSettings.executor, new Void[0]);
    }

    @Override
    public void registerDevice(Context context) {

        if (isPlayServicesAvailable(context)) {
            registerInBackground(context);
        } else {
            Log.i(logTag, "No valid Google Play Services APK found.");
        }
    }

    /**
     * DeviceToken 갱신
     */
    @Override
    public void saveDeviceToken(Context context) {
        // An unset count reads as -1, so the first call stores 0. Since 0 % 5 == 0, the 1st, 6th
        // and 11th calls (counts 0, 5, 10) mark the token dirty.
        int cnt = PrefsStore.getInt(context, "register_cnt", -1);
        cnt = cnt + 1;
        PrefsStore.putInt(context, "register_cnt", cnt);

        // every 5th time, mark the token for registration again
        if((cnt%5) == 0) {
            PrefsStore.putBoolean(context,"dirty",true);
        }

        // When logging is enabled, the stored device token is also written to a file on external
        // storage.
        if(Logger.enabled) {
            boolean hasPermission = false;
            // Below API 23 the permission is granted at install time, so the runtime check runs
            // only on 23 and later.
            if (Build.VERSION.SDK_INT < 23) {
                hasPermission = true;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    hasPermission = true;
            }

            try {

                if(!hasPermission)
                    throw new Exception("Permission is not granted.");

                File file = new File("/mnt/sdcard/devicetoken_gcm.test");
                boolean succ = false;
                succ = FileUtils.writeString(file, PrefsStore.getString(context, "device_token"));

                if(succ) {
                    Logger.info(logTag, "DeviceToken save succ");
                } else {
                    throw new Exception("FileWrite failed");
                }

            } catch(Exception e) {
                Logger.error(logTag, "DeviceToken save fail", e);
            }
        }

        // Registration runs whenever dirty is set, including when an earlier call set it, not only
        // on the fifth call.
        boolean dirty = PrefsStore.getBoolean(context,"dirty",false);
        if(dirty) {
            PushRegisterTask.register(context, "gcm", "device_token");
        }
    }

    /**
     * Uses the same Play Services guard as registerDevice, then unregisters on the executor.
     */
    public void unregisterDevice(Context context) {
        if (isPlayServicesAvailable(context)) {
            unregisterInBackground(context);
        } else {
            Log.i(logTag, "No valid Google Play Services APK found.");
        }
    }

}
