/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

/** Hands on to the platform LocationManager, on its enabled providers. */
public class LocationClient {
    private final Context context_;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks_;
    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener_;
    private final LocationManager manager_;
    private final Map<LocationListener, android.location.LocationListener> listeners_ =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected_ = false;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        context_ = context;
        callbacks_ = callbacks;
        failedListener_ = failedListener;
        manager_ = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context_);
        if (result != ConnectionResult.SUCCESS) {
            failedListener_.onConnectionFailed(new ConnectionResult(result));
            return;
        }
        connected_ = true;
        // Unlike Play services, onConnected runs at once inside connect(), with a null hint.
        // There, connect() returns at once and the callback comes later, after a connection made
        // in the background.
        callbacks_.onConnected(null);
    }

    public void disconnect() {
        for (android.location.LocationListener listener : listeners_.values()) {
            manager_.removeUpdates(listener);
        }
        listeners_.clear();
        connected_ = false;
    }

    public boolean isConnected() {
        return connected_;
    }

    public Location getLastLocation() {
        Location newest = null;
        for (String provider : manager_.getProviders(true)) {
            Location location = manager_.getLastKnownLocation(provider);
            if (location != null && (newest == null || newest.getTime() < location.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        listeners_.put(listener, platformListener);
        for (String provider : manager_.getProviders(true)) {
            // the passive provider would hand on every fix of the others a second time
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Only the fastest interval and the smallest displacement reach the platform. The
                // request's interval and priority are ignored, whereas Play services use them to
                // set the rate and the accuracy of fused fixes.
                manager_.requestLocationUpdates(provider, request.fastestInterval_,
                        request.smallestDisplacement_, platformListener);
            }
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = listeners_.remove(listener);
        if (platformListener != null) {
            manager_.removeUpdates(platformListener);
        }
    }
}
