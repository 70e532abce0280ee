/*
 * Tracks position through the platform LocationManager. startLocationTrace first tears down any
 * earlier listeners, then selects enabled providers that match medium accuracy with no bearing,
 * speed or altitude. If none match, it shows the location-settings dialog and reports null;
 * otherwise it reports the newest cached fix and registers one listener per provider, and every
 * fix from any provider goes to setLocationAndAddress. providers and locationListeners are the
 * state shared by start, stop and getLastLocation.
 */
package jp.co.dalvaren.common.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LocationService
 */
public abstract class LocationServiceUsualy extends LocationService {
    private LocationManager locationManager = null;
    /**
     * Keyed by provider name, so each provider has one listener that stopLocationTrace can remove.
     */
    private Map<String, LocationListener> locationListeners
    = new HashMap<String, LocationListener>();
    private List<String> providers = null;
    private final Context context;
    private Criteria criteria;
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public LocationServiceUsualy(Context context) {
        this.context = context;
        // ロケーションを確認
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }
    /**
     * 場所トレース開始
     */
    public void startLocationTrace() {
        // 既存のロケーションリスナを解除
        stopLocationTrace();
        // ロケーションプロバイダの確認(CriteriaはCriteria.ACCURACY_MEDIUMとする)
        criteria = new Criteria();
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        // 取得属性をもとに利用可能なロケーションプロバイダのリストを取得
        providers = locationManager.getProviders(criteria, true);
        // No enabled provider matches the criteria.
        if (providers == null || providers.isEmpty()) {
            showLocationSettings(context);
            // Null is still reported, so the subclass learns that no fix is available.
            setLocationAndAddress(null);
        } else {
            // getLastLocation reads the providers list assigned just above, so this call must come
            // after it.
            Location location = getLastLocation();
            setLocationAndAddress(location);
            for (String provider: providers) {
                LocationListener locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        setLocationAndAddress(location);
                    }
                    @Override
                    public void onProviderDisabled(String s) {
                    }
                    
                    @Override
                    public void onProviderEnabled(String s) {
                    }
                    @Override
                    public void onStatusChanged(String s, int i, Bundle b) {
                    }
                };
                locationListeners.put(provider, locationListener);
                // The 5000 ms minimum interval with a minimum distance of 0 delivers fixes at most
                // every five seconds, however little the device has moved.
                locationManager.requestLocationUpdates(provider, 5000, 0, locationListener);
            }
        }
    }
    /**
     * 場所トレース終了
     */
    public void stopLocationTrace() {
        if (locationManager != null) {
            // 位置情報リソース開放
            for (LocationListener ll: locationListeners.values()) {
                locationManager.removeUpdates(ll);
            }
            locationListeners.clear();
        }
        if (providers != null) {
            // Clearing and nulling the list makes getLastLocation return null until the next
            // start.
            providers.clear();
            providers = null;
        }
    }
    /**
     * 現在地を取得する
     * @return 現在地(前回取得した履歴、ロケーション取得失敗時は不明となる)
     */
    public Location getLastLocation() {
        Location location = null;
        // A null or empty providers list gives a null result.
        if (!(providers == null || providers.isEmpty())) {
            for (String provider: providers) {
                Location newLoc = locationManager.getLastKnownLocation(provider);
                if (newLoc != null) {
                    // Keeps the newest fix by time; e.g. a GPS fix at time 1000 and a network fix
                    // at 1500 yields the network one, and on equal times the fix from the earlier
                    // provider is kept.
                    if ((location == null) || (location.getTime() < newLoc.getTime())) {
                        location = newLoc;
                    }
                }
            }
        }
        return location;
    }
}
