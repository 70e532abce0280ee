/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return target + " zoom " + zoom + " bearing " + bearing;
    }

    public static final class Builder {
        private LatLng target_;
        private float zoom_;
        private float bearing_;

        public Builder target(LatLng target) {
            target_ = target;
            return this;
        }

        public Builder zoom(float zoom) {
            zoom_ = zoom;
            return this;
        }

        public Builder bearing(float bearing) {
            bearing_ = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target_, zoom_, bearing_);
        }
    }
}
