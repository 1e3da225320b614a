/*
 * Receives the broadcast for a scheduled local push and turns it into a system notification. It
 * looks the push up in the "localpushdb" SharedPreferences, keyed by the integer parsed from the
 * intent action. If that fails it uses the JSON carried in the "localpushinfo" extra. The stored
 * entry is then removed. Title, icons and color come from PushSettings, with app-info fallbacks. A
 * screen-bright wake lock is held while the notification is posted, and a WakeLockReleaser posted
 * on PushSettings.handler lets it go five seconds later. Touching the notification relaunches the
 * launcher activity with the item's JSON attached.
 */
package kr.co.sysavan.sspush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import kr.co.sysavan.sspatcher.Logger;

public class SSLocalPush extends BroadcastReceiver {

    public SSLocalPush() {
    }

    static final Object lock = new Object();
    /**
     * Deletes the entry whose key is the decimal string of key. commit writes synchronously, and
     * errors are only logged.
     */
    static void removeFromDb(Context ctx, int key) {
        SharedPreferences db = ctx.getSharedPreferences("localpushdb", Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = db.edit();
            editor.remove(key + "");
            editor.commit();
        } catch(Exception e) {
            Logger.error("SSLocalPush","removeFromDb error",e);
        }
    }

    /**
     * Returns the stored item for key, or null when there is none. An entry that fails to parse is
     * deleted, so the next broadcast does not retry it.
     */
    static PushItem getFromDb(Context ctx, int key) {
        SharedPreferences db = ctx.getSharedPreferences( "localpushdb", Context.MODE_PRIVATE );
        String str = db.getString(key + "",null);
        if(str != null) {
            try {
                return new PushItem(new JSONObject(str));
            } catch(Exception e) {
                Logger.error("SSLocalPush","getFromDb parsing error");
                removeFromDb(ctx, key);
            }
        }
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // key stays -1 when the action is not an integer or is null. The lookup below then finds
        // nothing unless an entry was stored under "-1".
        int key = -1;
        try {
            key = Integer.parseInt(action);
        } catch(Exception e) {
            // ignore
        }

        PushItem item = getFromDb(context, key);
        if(item == null) {
            // Fallback for items not found in the database. key is taken from reqCode so that the
            // removal further down targets the matching entry.
            String str = intent.getStringExtra("localpushinfo");
            if(str != null) {
                try {
                    item = new PushItem(new JSONObject(str));
                    key = item.reqCode;
                } catch (Exception e) {
                    Logger.error("SSLocalPush","parse error ",e);
                }
            }
        }

        if(item != null) {
            Log.i("SSLocalPush","onReceive " + item.toJson().toString());
        } else {
            Log.i("SSLocalPush","onReceive item = null");
        }

        PowerManager.WakeLock wakeLock = null;
        try {
            PackageManager pm = context.getPackageManager();
            // The title comes from PushSettings, or from the app label when none is stored.
            String appName = PushSettings.getDefaultTitle(context);
            if(TextUtils.isEmpty(appName)) {
                appName = (String) pm.getApplicationLabel(context.getApplicationInfo());
            }

            int iconId = PushSettings.getLargeIconResId(context);
            // Both 0 and -1 are treated as "no large icon configured", so the app's own icon is
            // used.
            if (iconId == -1 || iconId == 0) {
                iconId = context.getApplicationInfo().icon;
            }
            final int dotIconId = PushSettings.getSmallIconResId(context);

            int color = PushSettings.getSmallIconColor(context);
            // -1 is treated as "no stored color" and falls back to the same grey as
            // PushSettings2's default.
            if(color == -1) {
                color = 0xff9e9e9e;
            }

            // The entry is removed before the notification is built. A later failure therefore
            // does not leave it behind.
            removeFromDb(context, key);
            String msg = item.message;

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(powerManager != null) {
                // Turns the screen on so the notification is seen. The delayed releaser or the
                // catch block below releases it.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "sslocalpush");
                if(wakeLock != null)
                    wakeLock.acquire();
            }

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setAction(Intent.ACTION_MAIN);
            if(item != null)
                launchIntent.putExtra("localpushinfo", item.toJson().toString());
            // Brings an existing launcher activity to the front instead of stacking a new one.
            // NEW_TASK is needed because a receiver context starts it.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            // Uses request code 0 with FLAG_CANCEL_CURRENT, so each new PendingIntent replaces the
            // previous one. Only the latest item's JSON reaches the activity.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    context, 0,
                    launchIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Style style = null;
            // An empty picture path gives a big-text layout. Otherwise the image file is decoded
            // into a big-picture layout.
            if( item.picturePath.equals("")) {
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle().setBigContentTitle(appName).bigText(msg);
                style = bigText;
            } else {
                NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle()
                        .setBigContentTitle(appName)
                        .setSummaryText(msg)
                        .bigPicture(BitmapFactory.decodeFile(item.picturePath));
                style = bigStyle;
            }

            NotificationCompat.Builder ncb = new NotificationCompat.Builder(context);
            // Silent items keep only the default lights; other items also get the default sound
            // and vibration.
            ncb.setSmallIcon(iconId)
                .setAutoCancel(true)
                .setContentTitle(appName)
                .setContentText(msg)
                .setTicker(msg)
                .setDefaults(item.silentMode ? Notification.DEFAULT_LIGHTS : Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setStyle(style);

            // Before API 21 the app icon is always the small icon. From 21 on, a configured
            // dedicated small icon is used, and the app icon goes to the large-icon slot only if
            // PushSettings enables it. Without a dedicated icon, the app icon fills both slots.
            if(Build.VERSION.SDK_INT < 21) {
                ncb.setSmallIcon(iconId);
            } else {
                if(dotIconId == -1 || dotIconId == 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                    if (bitmap != null)
                        ncb.setLargeIcon(bitmap);
                    ncb.setSmallIcon(iconId);
                } else {
                    if(PushSettings.isLargeIconEnabled(context)) {
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                        if (bitmap != null)
                            ncb.setLargeIcon(bitmap);
                    }

                    ncb.setSmallIcon(dotIconId);
                }
            }
            Notification notification = ncb.build();
            // The tint is applied only when the dedicated small icon was used.
            if (Build.VERSION.SDK_INT >= 21 && dotIconId != -1 && dotIconId != 0) notification.color = color;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id of 0 means each local push replaces the one shown before it.
            final int localPushNotifyId = 0;
            notificationManager.notify(localPushNotifyId, notification);

            // release the wake lock after 5 seconds
            Handler handler = PushSettings.handler;
            WakeLockReleaser wakeLockReleaser = new WakeLockReleaser(this,wakeLock);
            // The wake lock stays held for 5000 ms after the notification is posted.
            handler.postDelayed(wakeLockReleaser, 5000);
        } catch(Exception e) {
            Logger.error("SSLocalPush", "", e);
            // No release was scheduled, so the wake lock is let go here.
            if(wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }

    }
}
