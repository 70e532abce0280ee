/*
 * Background Service that picks a location tracer when created: the Play services one when
 * available, otherwise the LocationManager one. It forwards every non-null fix as an app-only
 * broadcast carrying a LatLng. Tracing starts on each start command and stops when the service is
 * destroyed; binding is not supported.
 */
package jp.co.dalvaren.common.location;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;

/**
 * LocationServiceManager
 */
public class LocationServiceManager extends Service {
    /**
     * The action and the extra key share the same text; receivers filter on the action and read
     * the LatLng stored under the extra key.
     */
    public static final String ACTION_LOCATION_UPDATE = "location_update";
    public static final String INTENT_TAG_LOCATION = "location_update";
    private LocationService locationService_ = null;
    /**
     * onCreateイベント
     */
    @Override
    public void onCreate() {
        // Decided once per service instance, so a change in Play services availability takes
        // effect only after the service is recreated.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result == ConnectionResult.SUCCESS) {
            locationService_ = new LocationServiceForGoogle(this) {
                @Override
                protected void setLocationAndAddress(Location location) {
                    updateNowLocation(location);
                }
            };
        } else {
            locationService_ = new LocationServiceUsualy(this) {
                @Override
                protected void setLocationAndAddress(Location location) {
                    updateNowLocation(location);
                }
            };
        }
    }
    /**
     * onStartコマンドイベント
     * @param intent Intentオブジェクト
     * @param flags Flag
     * @param startId Start-Id
     * @return START_REDELIVER_INTENT
     */
     @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
         // Each start command calls startLocationTrace again; the Google tracer skips connecting
         // when already connected, while the platform tracer stops its old listeners first.
         locationService_.startLocationTrace();
         // If the process is killed, the system restarts the service and redelivers the last
         // intent, so tracing resumes.
         return START_REDELIVER_INTENT;
    }
    /**
     * onDestroyイベント
     */
    @Override
    public void onDestroy() {
        locationService_.stopLocationTrace();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * 現在地更新
     * @param location 位置情報
     */
    private void updateNowLocation(Location location) {
        sendBroadcastMessage(location);
    }
    /**
     * messageをブロードキャスト
     */
    private void sendBroadcastMessage(Location location) {
        // 位置情報が取得できない場合は送信しない
        if (location == null) {
            // Null fixes, such as when no provider is enabled or nothing is cached, are dropped,
            // so receivers never get a broadcast without a position.
            return;
        }
        // 位置情報更新のためブロードキャストを送信
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_LOCATION_UPDATE);
        // Restricting the package limits delivery to receivers inside this app.
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra(INTENT_TAG_LOCATION, latLng);
        getBaseContext().sendBroadcast(broadcastIntent);
    }
}
