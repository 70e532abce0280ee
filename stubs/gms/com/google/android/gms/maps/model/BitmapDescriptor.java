/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId_;

    BitmapDescriptor(int resourceId) {
        resourceId_ = resourceId;
    }
}
