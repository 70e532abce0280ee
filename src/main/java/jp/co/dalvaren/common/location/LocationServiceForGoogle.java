/*
 * Tracks position through Google Play services' LocationClient. startLocationTrace connects;
 * onConnected then hands the cached fix to setLocationAndAddress and subscribes locationListener_
 * with lRequest_, so each later fix reaches setLocationAndAddress too. stopLocationTrace
 * disconnects, onDisconnected removes the subscription, and a failed connection is handled by
 * calling stopLocationTrace.
 */
package jp.co.dalvaren.common.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * 位置情報サービス(GooglePlayService利用可能)
 */
public abstract class LocationServiceForGoogle  extends LocationService
        implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    /** LocationClient */
    private LocationClient locationClient_;
    private final Context context_;
    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public LocationServiceForGoogle(Context context) {
        context_ = context;
        // The instance is its own connection and failure callback; the client is created once here
        // and reused for every start and stop cycle.
        locationClient_ = new LocationClient(context_, this, this);
    }
    /**
     * 場所トレース開始
     */
    public  void startLocationTrace() {
        // Connecting only when not already connected lets startLocationTrace be called repeatedly
        // without reconnecting.
        if (locationClient_ != null
                && (locationClient_.isConnected() == false)) {
            locationClient_.connect();
        }
    }
    /**
     * 場所トレース終了
     */
    public void stopLocationTrace() {
        // 位置情報リソース開放
        if (locationClient_ != null) {
            locationClient_.disconnect();
        }
    }
    /**
     * 現在地を取得する
     * @return 現在地(前回取得した履歴、ロケーション取得失敗時は不明となる)
     */
    public Location getLastLocation() {
        // Returns null rather than a cached value while the client is disconnected.
        if (locationClient_ == null 
                || (locationClient_.isConnected() == false)) {
            return null;
        }
        return locationClient_.getLastLocation();
    }
    /**
     * 位置情報の取得
     */
    private final LocationRequest lRequest_ = LocationRequest.create()
            .setInterval(15 * 1000)  // 15 sec
            .setSmallestDisplacement(100)       // 変化量(m)
            .setFastestInterval(5 * 1000)  // 5 sec
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * 接続完了時に位置情報取得開始
     */
    @Override
    public void onConnected(Bundle bundle) {
        // The cached fix may be null when none is available; it is still passed on, so subclasses
        // must accept null.
        Location nowloc = locationClient_.getLastLocation();
        setLocationAndAddress(nowloc);
        // Updates are requested only after the connection exists, because the client is connected
        // at this point.
        locationClient_.requestLocationUpdates(lRequest_, locationListener_);
    }
    /**
     * 接続失敗時に位置情報取得停止
     */
    @Override
    public void onConnectionFailed(ConnectionResult bundle) {
        stopLocationTrace();
    }
    /**
     * 接続断時　位置情報リスナーを解除
     */
    @Override
    public void onDisconnected() {
        // Removes the listener that onConnected subscribed.
        locationClient_.removeLocationUpdates(locationListener_);
    }
    /**
     * 場所変更イベント
     */
    com.google.android.gms.location.LocationListener locationListener_ 
            = new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            setLocationAndAddress(loc);
        }
    };
}
