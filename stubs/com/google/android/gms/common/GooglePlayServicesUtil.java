package com.google.android.gms.common;

import android.content.Context;

/**
 * STAND-IN for Google Play services (not served here): it plays a device with Play services
 * installed.
 */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored, unlike the real call, which checks the device.
        return ConnectionResult.SUCCESS;
    }
}
