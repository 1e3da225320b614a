/*
 * Collects the notification and registration settings for one push back end and copies them into
 * the persistent PushSettings store. Callers get an instance from a factory method, adjust its
 * public fields, then pass it to a PushHandler. applyToPrefs writes each field through its
 * PushSettings setter. The constructor resolves the default activity class once, from the app's
 * launcher activity.
 */
package kr.co.sysavan.sspush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import kr.co.sysavan.sspatcher.Logger;

public class PushSettings2 {

    final Context appContext;
    public final String pushKey;
    public final PushType type;

    public String activityClassName = "";
    public String label = "";
    public int smallIconId = 0;
    public int requestCode = 0;
    /**
     * The default is opaque grey. forGcm replaces it with 0 through forGcmWithOptions.
     */
    public int color = 0xFF9E9E9E;
    public boolean silentMode = false;
    public boolean vibrateEnabled = false;

    /**
     * This sentinel means no sender id was chosen. SSPush_GCM swaps it for its own value before
     * storing it.
     */
    public String senderId = "__default__sender__id__";

    public String imageUrl = null;
    public String iconUrl = null;
    public String soundName = null;

    /**
     * Passes requestCode 0 and color 0, so the grey default is overwritten with 0.
     */
    public static PushSettings2 forGcm(Context context, String senderId) {
        return forGcmWithOptions(context, senderId, 0, 0);
    }

    public static PushSettings2 forGcmWithOptions(Context context, String senderId, int requestCode, int color) {
        PushSettings2 out = new PushSettings2(context, senderId, PushType.GoogleGCM);
        out.requestCode = requestCode;
        out.color = color;
        return out;
    }

    /**
     * The senderId argument becomes pushKey. Only the GCM path sets requestCode and color; ADM
     * keeps the field defaults.
     */
    public static PushSettings2 forAmazonAdm(Context context, String senderId) {
        PushSettings2 out = new PushSettings2(context, senderId, PushType.AmazonADM);
        return out;
    }

    private PushSettings2(Context context, String pushKey, PushType type) {
        this.appContext = context.getApplicationContext();
        this.pushKey = pushKey;
        this.type = type;

        // Default settings.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        try {
            // The launcher component's class name becomes the default activityClassName. A failure
            // is logged and leaves the field empty.
            ComponentName componentName = launchIntent.getComponent();
            this.activityClassName = componentName.getClassName();
        } catch(Exception e) {
            Logger.error(PushSettings.TAG_PREFIX, "", e);
        }

    }

    void applyToPrefs(Context context) {
        PushSettings.setActivityClassName(context, this.activityClassName);
        PushSettings.setLabel(context, this.label);
        PushSettings.setSmallIconId(context, this.smallIconId);
        PushSettings.setRequestCode(context, this.requestCode);
        PushSettings.setColor(context, this.color);
        PushSettings.setSilentMode(context, this.silentMode);
        PushSettings.setVibrateEnabled(context, this.vibrateEnabled);

        // Pending pushes are reset only when silent mode is off; silent mode leaves them in place.
        if (!this.silentMode) {
            PushSettings.resetPendingPushes(context);
        }
    }
}
