/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position_;
    BitmapDescriptor icon_;
    String title_;
    String snippet_;

    public MarkerOptions position(LatLng position) {
        position_ = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icon_ = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        title_ = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        snippet_ = snippet;
        return this;
    }
}
