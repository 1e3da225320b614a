/*
 * A PushHandler that registers nothing; registration with settings only saves an empty string as
 * the activity class.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

public class NoOpPushHandler implements PushHandler {
    @Override
    public void registerDevice(Context ctx) {

    }

    @Override
    public void registerDeviceWithSettings(Context ctx, PushSettings2 settings) {
        PushSettings.saveActivityClass(ctx.getApplicationContext(), "");
    }

    @Override
    public void saveDeviceToken(Context ctx) {

    }
}
