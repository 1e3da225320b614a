/*
 * Stores the push library's settings and device facts in PrefsStore and hands registration to a
 * handler chosen by push type. register writes the app identity, version and device details,
 * applies the caller's settings, then starts device registration. The static getters read those
 * stored values back with fixed defaults. The stored handler class name decides getPushType, which
 * createHandler turns into a GCM handler or a no-op one. The main-thread handler, the four-thread
 * pool and the caller's PushMessageHandler are static and shared by the whole process.
 */
package kr.co.sysavan.sspush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kr.co.sysavan.sspatcher.Logger;

/**
 * The push library's entry (register, setPushHandler) and its settings, kept in PrefsStore.
 */
public class PushSettings {
    static final String TAG_PREFIX = "SSPush";

    /** Pushes arrive on background threads; delayed work runs on the main thread. */
    static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Four threads that never time out, with an unbounded queue, so extra tasks wait rather than
     * being rejected.
     */
    static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Null until setPushHandler is called; getPushHandler returns it as is.
     */
    private static PushMessageHandler pushHandler = null;

    /** Stores the app's identity and the device's facts, applies the settings and registers the device. */
    public static void register(PushSettings2 settings) {
        Context context = settings.appContext;
        // The push key is kept under appid_old_cmsid.
        PrefsStore.putString(context, "appid_old_cmsid", settings.pushKey);
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.error(TAG_PREFIX, "", e);
        }
        PrefsStore.putString(context, "app_version", version);
        // Generated once, so later registrations keep the same random id for the device.
        if (TextUtils.isEmpty(PrefsStore.getString(context, "device_uid"))) {
            PrefsStore.putString(context, "device_uid", UUID.randomUUID().toString());
        }
        // Device and locale facts are rewritten on each register, so they follow system updates
        // and language changes.
        PrefsStore.putString(context, "device_name", Build.DEVICE);
        PrefsStore.putString(context, "device_model", Build.MODEL);
        PrefsStore.putString(context, "device_version", Build.VERSION.RELEASE);
        PrefsStore.putString(context, "langugage", Locale.getDefault().getLanguage());
        PrefsStore.putString(context, "timezone", TimeZone.getDefault().getID());
        PrefsStore.putString(context, "country", Locale.getDefault().getCountry());
        // Settings are stored before the handler is created and asked to register.
        settings.applyToPrefs(context);
        createHandler(settings.type).registerDeviceWithSettings(context, settings);
    }

    /** The caller's handler; set it at process start, since a push can wake the process alone. */
    public static void setPushHandler(PushMessageHandler handler) {
        pushHandler = handler;
    }

    static PushMessageHandler getPushHandler() {
        return pushHandler;
    }

    /**
     * Defaults when nothing is stored: push not disabled, registration enabled, active.
     */
    static boolean isPushDisabled(Context context) {
        return PrefsStore.getBoolean(context, "push_disabled", false);
    }

    static boolean isRegistrationEnabled(Context context) {
        return PrefsStore.getBoolean(context, "registration_enabled", true);
    }

    static boolean isActive(Context context) {
        return PrefsStore.getBoolean(context, "active", true);
    }

    static String getDefaultTitle(Context context) {
        return PrefsStore.getString(context, "label");
    }

    static int getLargeIconResId(Context context) {
        return PrefsStore.getInt(context, "large_icon_id", 0);
    }

    static int getSmallIconResId(Context context) {
        return PrefsStore.getInt(context, "small_icon_id", 0);
    }

    /**
     * Returns -1 when no color was stored.
     */
    static int getSmallIconColor(Context context) {
        return PrefsStore.getInt(context, "color", -1);
    }

    static boolean isLargeIconEnabled(Context context) {
        return PrefsStore.getBoolean(context, "large_icon_enabled", false);
    }

    static String getActivityClassName(Context context) {
        return PrefsStore.getString(context, "activity_class");
    }

    static int getBigPictureResId(Context context) {
        return PrefsStore.getInt(context, "big_picture_resid", 0);
    }

    static Set<String> getTopics(Context context) {
        Set<String> topics = new LinkedHashSet<String>();
        // Splits the comma list, drops empty pieces and duplicates, and keeps first-seen order:
        // a,,b,a gives a and b.
        for (String topic : PrefsStore.getString(context, "topics").split(",")) {
            if (topic.length() > 0) {
                topics.add(topic);
            }
        }
        return topics;
    }

    static PushType getPushType(Context context) {
        // GoogleGCM only when the stored class name equals SSPush_GCM's name; anything else,
        // including nothing stored, gives None.
        return SSPush_GCM.class.getName().equals(PrefsStore.getString(context, "push_handler_class")) ? PushType.GoogleGCM : PushType.None;
    }

    static PushHandler createHandler(PushType type) {
        // Every type except GoogleGCM gets a NoOpPushHandler.
        return type == PushType.GoogleGCM ? new SSPush_GCM() : new NoOpPushHandler();
    }

    /** The class of the push handler in use; not the activity that notifications open. */
    static void saveActivityClass(Context context, String className) {
        PrefsStore.putString(context, "push_handler_class", className);
    }

    static void setActivityClassName(Context context, String className) {
        PrefsStore.putString(context, "activity_class", className);
    }

    static void setLabel(Context context, String label) {
        PrefsStore.putString(context, "label", label);
    }

    static void setSmallIconId(Context context, int id) {
        PrefsStore.putInt(context, "small_icon_id", id);
    }

    static void setColor(Context context, int color) {
        PrefsStore.putInt(context, "color", color);
    }

    static void setRequestCode(Context context, int requestCode) {
        PrefsStore.putInt(context, "request_code", requestCode);
    }

    static void setSilentMode(Context context, boolean silent) {
        PrefsStore.putBoolean(context, "silent_mode", silent);
    }

    static void setVibrateEnabled(Context context, boolean enabled) {
        PrefsStore.putBoolean(context, "vibrate_enabled", enabled);
    }

    /** Stores the count and tells the launcher to show it on the app's icon. */
    static void setBadgeCount(Context context, int count) {
        PrefsStore.putInt(context, "badge_count", count);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", context.getPackageName());
        // The launcher activity's class is sent with the count; with no launch intent, an empty
        // name is sent.
        badge.putExtra("badge_count_class_name", launch == null ? "" : launch.getComponent().getClassName());
        // A plain broadcast; the count stays stored under badge_count whether or not a launcher
        // acts on it.
        context.sendBroadcast(badge);
    }

    /** Sets the alarm again for each local push still waiting in "localpushdb". */
    static void resetPendingPushes(Context context) {
        SharedPreferences db = context.getSharedPreferences("localpushdb", Context.MODE_PRIVATE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String key : new ArrayList<String>(db.getAll().keySet())) {
            // Only numeric keys are request codes. The length test is needed because isDigitsOnly
            // is true for an empty string.
            if (!TextUtils.isDigitsOnly(key) || key.length() == 0) {
                continue;
            }
            PushItem item = SSLocalPush.getFromDb(context, Integer.parseInt(key));
            // Entries that cannot be read, or that have no fire time, get no alarm.
            if (item == null || item.fireTime == null) {
                continue;
            }
            Intent intent = new Intent(context, SSLocalPush.class);
            // Both the action and the request code carry reqCode, so the PendingIntent matches any
            // earlier one for the same item and FLAG_UPDATE_CURRENT updates it. set then replaces
            // the old alarm instead of adding a second one. For example, reqCode 7 gives action 7
            // and request code 7.
            intent.setAction(String.valueOf(item.reqCode));
            intent.putExtra("localpushinfo", item.toJson().toString());
            PendingIntent pi = PendingIntent.getBroadcast(context, item.reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP uses wall-clock time and wakes the device; a fire time already past makes
            // the alarm go off right away.
            alarms.set(AlarmManager.RTC_WAKEUP, item.fireTime.getTimeInMillis(), pi);
        }
    }

    /** A paying user gets the "paid_user" topic; the registration is sent again with it. */
    static void onPaidUser(Context context) {
        Set<String> topics = getTopics(context);
        // add returns false when paid_user is already present, so repeat calls write and send
        // nothing. For example, topics news becomes news,paid_user.
        if (topics.add("paid_user")) {
            PrefsStore.putString(context, "topics", TextUtils.join(",", topics));
            // The stored list is updated and marked dirty before the token is sent again through
            // the handler for the stored push type.
            PrefsStore.putBoolean(context, "dirty", true);
            createHandler(getPushType(context)).saveDeviceToken(context);
        }
    }
}
