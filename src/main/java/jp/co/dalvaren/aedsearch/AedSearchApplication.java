/*
 * Passes the fixed DEBUG_OUT flag, false here, to GeocodingUtil once when the application starts.
 */
package jp.co.dalvaren.aedsearch;

import android.app.Application;

import jp.co.dalvaren.common.location.GeocodingUtil;

public class AedSearchApplication extends Application {
	public static final boolean DEBUG_OUT = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		//Geocoding出力(デバッグ用)
		GeocodingUtil.setDebugFlg(DEBUG_OUT);

	}
}
