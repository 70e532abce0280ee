/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    private final int errorCode_;

    public ConnectionResult(int errorCode) {
        errorCode_ = errorCode;
    }

    public int getErrorCode() {
        return errorCode_;
    }
}
