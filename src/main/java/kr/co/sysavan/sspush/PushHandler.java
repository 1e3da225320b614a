/*
 * Common contract for push back ends: plain registration, registration from PushSettings2, and
 * token saving.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

interface PushHandler {
    void registerDevice(Context context);
    void registerDeviceWithSettings(Context context, PushSettings2 settings);
    void saveDeviceToken(Context context);
}
