/*
 * Base class for the location tracers: subclasses start and stop tracking, supply the last known
 * fix, and receive each new fix through setLocationAndAddress. The shared part is a dialog
 * offering to open the system location settings, guarded by a single dialog field so only one
 * dialog per instance is on screen at a time.
 */
package jp.co.dalvaren.common.location;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.provider.Settings;

import jp.co.dalvaren.aedsearch.R;

/**
 * LocationService用抽象クラス
 */
public abstract class LocationService {
    
    /**
     * Reset to null by each button and by cancel. While it is non-null, showLocationSettings
     * shows nothing, so repeated calls don't stack dialogs.
     */
    private AlertDialog alertDialog_ = null;
    
    /**
     * 位置情報トレース開始
     */
    public abstract void startLocationTrace();
    /**
     * 位置情報トレース終了
     */
    public abstract void stopLocationTrace();
    /**
     * 取得した位置情報を設定する
     * @param location 位置情報
     */
    protected abstract void setLocationAndAddress(Location location);
    /**
     * 現在地を取得する
     * @return 現在地(前回取得した履歴、ロケーション取得失敗時は不明となる)
     */
    public abstract Location getLastLocation();
    /* ****************************************************************************
     * 共通部分
     ***************************************************************************** */
    /**
     * 位置情報設定ダイアログを表示
     * @param context Contextオブジェクト
     */
    public void showLocationSettings(final Context context) {
        // A call made while the dialog is still open does nothing.
        if (alertDialog_ == null) {
            Resources res = context.getResources();
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(res.getString(R.string.com_disabled_location_alert_title))
                .setMessage(res.getString(R.string.com_disabled_location_alert_message))
                .setPositiveButton(res.getString(R.string.com_config), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the device has no location-settings screen, the press only closes the
                        // dialog.
                        try {
                            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an
                            // Activity, such as the Service context that LocationServiceUsualy
                            // receives from LocationServiceManager.
                            context.startActivity(
                                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException e) {
                            // NOP
                        }
                        // Cleared after either outcome of the launch, so a later call can show the
                        // dialog again.
                        alertDialog_ = null;
                    }
                }).setNegativeButton(res.getString(R.string.com_skip),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog_ = null;
                        }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alertDialog_ = null;
                    }
                });
            // Stored before show(), so any call made while it is visible sees a non-null field and
            // returns.
            alertDialog_ = builder.create();
            alertDialog_.show();
        }
    }
}
