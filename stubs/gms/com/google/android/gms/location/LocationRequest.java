/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval_;
    long fastestInterval_;
    float smallestDisplacement_;
    int priority_;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval_ = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval_ = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement_ = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        priority_ = priority;
        return this;
    }
}
