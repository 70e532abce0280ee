/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps the camera, listeners, settings and markers. Nothing is rendered: each marker is a plain
 * view in the map's FrameLayout (a click on it shows its info window, as a tap does on a map), and
 * what a map would draw is logged under the tag "GoogleMap".
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final String TAG = "GoogleMap";

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
        View getInfoContents(Marker marker);
    }

    private final FrameLayout view_;
    private final UiSettings uiSettings_ = new UiSettings();
    private CameraPosition cameraPosition_ = new CameraPosition(new LatLng(0, 0), 2.0F, 0.0F);
    private int mapType_ = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled_ = false;
    private OnCameraChangeListener cameraChangeListener_ = null;
    private OnInfoWindowClickListener infoWindowClickListener_ = null;
    private InfoWindowAdapter infoWindowAdapter_ = null;
    private Marker infoWindowMarker_ = null;
    private View infoWindow_ = null;

    GoogleMap(FrameLayout view) {
        view_ = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition_;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera("camera moved to ", update);
    }

    public void animateCamera(CameraUpdate update) {
        // This jumps at once, just as moveCamera does, and the listener is called before it
        // returns. In Play services the camera animates over time and getCameraPosition gives
        // intermediate positions meanwhile.
        setCamera("camera animated to ", update);
    }

    private void setCamera(String what, CameraUpdate update) {
        cameraPosition_ = update.position_;
        Log.i(TAG, what + cameraPosition_);
        if (cameraChangeListener_ != null) {
            cameraChangeListener_.onCameraChange(cameraPosition_);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings_;
    }

    public void setMapType(int type) {
        mapType_ = type;
    }

    /**
     * Only the flag is stored; no my-location layer or button appears, as it would in Play
     * services.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled_ = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener_ = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener_ = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter_ = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options, view_.getContext());
        view_.addView(marker.getView());
        Log.i(TAG, "marker added: " + marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        view_.removeView(marker.getView());
        Log.i(TAG, "marker removed: " + marker);
    }

    public void showInfoWindow(final Marker marker) {
        if (infoWindowMarker_ != null) {
            hideInfoWindow(infoWindowMarker_);
        }
        View window = null;
        if (infoWindowAdapter_ != null) {
            window = infoWindowAdapter_.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter_.getInfoContents(marker);
            }
        }
        // If there is no adapter, or both adapter methods give null, no window is shown. Play
        // services would then show a default window with the marker's title and snippet.
        if (window == null) {
            Log.i(TAG, "no info window for: " + marker);
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener_ != null) {
                    infoWindowClickListener_.onInfoWindowClick(marker);
                }
            }
        });
        view_.addView(window);
        infoWindowMarker_ = marker;
        infoWindow_ = window;
        Log.i(TAG, "info window shown: " + marker);
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker_) {
            view_.removeView(infoWindow_);
            infoWindowMarker_ = null;
            infoWindow_ = null;
            Log.i(TAG, "info window hidden: " + marker);
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker_;
    }
}
