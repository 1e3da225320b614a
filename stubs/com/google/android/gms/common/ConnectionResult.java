package com.google.android.gms.common;

/**
 * STAND-IN for Google Play services (not served here): the one result code the app reads.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
