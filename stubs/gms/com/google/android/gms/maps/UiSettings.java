/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.maps;

/**
 * Each setter only records its flag; nothing on screen changes, unlike Play services.
 */
public final class UiSettings {
    boolean compassEnabled_ = true;
    boolean rotateGesturesEnabled_ = true;
    boolean scrollGesturesEnabled_ = true;
    boolean zoomControlsEnabled_ = true;
    boolean zoomGesturesEnabled_ = true;
    boolean tiltGesturesEnabled_ = true;
    boolean myLocationButtonEnabled_ = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled_ = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled_ = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled_ = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled_ = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled_ = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled_ = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled_ = enabled;
    }
}
