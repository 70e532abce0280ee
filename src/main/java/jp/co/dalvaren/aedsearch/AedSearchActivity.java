/*
 * Shows a map of AED locations loaded through a loader, either around the device position or for a
 * prefecture and city picked from dialogs. Location fixes update aroundSearchLatLng_, and the
 * first non-null fix starts an around search. Choosing the places mode loads a group list, which
 * parseAedGroup nests into dialog elements; picking a city calls onReturnValue, which requests
 * that place's records. Each finished load replaces aedRecords_ and rebuilds listMarker_, and
 * showMarker shows markers only at zoom 12 or more. The info window adapter finds a marker's
 * record by matching the id held in the marker snippet against aedRecords_.
 */
package jp.co.dalvaren.aedsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalvaren.aedsearch.model.AedInfoRecord;
import jp.co.dalvaren.aedsearch.model.CityElement;
import jp.co.dalvaren.aedsearch.model.DialogElement;
import jp.co.dalvaren.aedsearch.model.PerfectureElement;
import jp.co.dalvaren.common.ReactiveAsyncResult;
import jp.co.dalvaren.common.location.GeocodingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance handles the location client callbacks and all three loader ids, so
 * onLoadFinished tells the results apart by loader id.
 */
public class AedSearchActivity extends FragmentActivity implements GooglePlayServicesClient.OnConnectionFailedListener, GooglePlayServicesClient.ConnectionCallbacks, LoaderManager.LoaderCallbacks<ReactiveAsyncResult<JSONArray>> {
	/** 絞込み「周辺検索」 */
	private static final int AED_SEARCH_AROUND             = 0;
	/** 絞込み「地域検索」 */
	private static final int AED_SEARCH_PLACES             = 1;

	/** 緯度・経度を渡す時のキー */
	private static final String API_ARGS_LATLNG  = "api_args_latlng";
	/** 検索地域 */
	private static final String API_ARGS_PLACES  = "api_args_places";
	/** 地区リストDialogの要素 */
	private static final String ARGS_ELEMENTS    = "args_elements";

	/** フラグメントマネージャ */
	private FragmentManager fragmentManager_         = null;
	/** マップフラグメント */
	private MapFragment     mapFragment_             = null;
	/** マップ */
	private GoogleMap       googleMap_               = null;

	/** 位置情報クライアント */
	private LocationClient locationClient_ = null;

	/** 絞込み種別 */
	private int aedSearchMode_ = AED_SEARCH_AROUND;
	/** 初回の位置取得時に周辺検索を行うためのフラグ */
	private boolean isFirst    = true;
	/** 周辺検索の時の位置座標 */
	private LatLng aroundSearchLatLng_ = null;
	/** 位置情報の更新要求 */
	private final LocationRequest LOCATION_REQUEST = LocationRequest.create()
			.setInterval(15000L)
			.setSmallestDisplacement(100.0F)
			.setFastestInterval(5000L)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	/**
	 * 緯度経度変更処理
	 */
	LocationListener locationListener_ = new LocationListener() {
		// Runs for each update sent under LOCATION_REQUEST once onConnected has registered this
		// listener.
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// The position is stored even in places mode, so switching back to around search
				// uses the latest fix.
				setAroundSearchLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
				// The camera follows the device only in around mode, and keeps the user's current
				// zoom.
				if (aedSearchMode_ == AED_SEARCH_AROUND) {
					cameraMove(getAroundSearchLatLng(), googleMap_.getCameraPosition().zoom);
				}
				// Only the first non-null fix starts a search on its own; later fixes just move
				// the camera, and a new search needs the around menu item.
				if (isFirst) {
					isFirst = false;
					startHttpsRequestLocation(getAroundSearchLatLng());
				}
			}
		}
	};

	/**
	 * 地図移動処理
	 */
	private GoogleMap.OnCameraChangeListener cameraChangeListener_ = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition position) {
			// Runs after user gestures as well as after cameraMove's animation, so the address
			// text and marker visibility follow the final camera target.
			updateAddress(position.target);
			showMarker();
		}
	};

	/**
	 * マーカー選択処理
	 */
	private GoogleMap.OnInfoWindowClickListener infoWindowListener_ = new GoogleMap.OnInfoWindowClickListener() {
		@Override
		public void onInfoWindowClick(Marker marker) {
			// Clicking an open info window closes it; nothing else is done for the selected
			// marker.
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			}
		}
	};

	/** 都道府県・自治体情報 */
	private ArrayList<DialogElement> perfectureEntities_                = null;
	/** AED情報 */
	private ArrayList<AedInfoRecord> aedRecords_                        = null;
	/** マーカーリスト */
	private List<Marker>             listMarker_                        = null;
	/** 選択中のaedId */
	private String                   selectedSnippet_                   = "";
	/** マーカーの透明度 */
	private final int                alpha_                             = 210;

	/**
	 * カメラの移動と緯度経度指定
	 *
	 * @param latLng
	 * @param zoom
	 */
	private void cameraMove(LatLng latLng, float zoom) {
		// カメラの移動
		CameraPosition cameraPos = new CameraPosition.Builder()
				.target(latLng)
				.zoom(zoom)
				.bearing(0).build();
		if (googleMap_ != null) {
			// animateCamera returns before the camera arrives, so the showMarker call below can
			// still see the old zoom; the camera change listener runs it again once the move ends.
			googleMap_.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
		}

		// アドレスを画面に設定
		updateAddress(latLng);
		showMarker();
	}

	/**
	 * アドレスを画面のテキストフィールドに設定
	 */
	private void updateAddress(LatLng latLng) {
		// A null or empty geocoding result leaves the previous address text on screen.
		String address = GeocodingUtil.latLng2Address(getApplicationContext(), latLng);
		if (address != null
				&& !"".equals(address)) {
			TextView textView = (TextView)findViewById(R.id.addressText);
			textView.setText(address);
		}
	}

	/**
	 * アドレス文字列を元にカメラを移動
	 */
	private void updateLocationFromAddress(String[] address) {
		try {
			// The array holds the perfecture and then the city, the order onLoadFinished builds it
			// in.
			LatLng latlng = GeocodingUtil.address2LatLng(getApplicationContext(), address);
			// Zoom 13 is above the 12 threshold in showMarker, so markers for the chosen place
			// stay visible.
			cameraMove(latlng, 13.0F);
		} catch (Exception e) {
			// Any geocoding failure only shows its message; the camera stays where it was.
			Toast.makeText(
					getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 周辺検索時の現在地情報アクセッサ
	 */
	private synchronized LatLng getAroundSearchLatLng() {
		// Both accessors lock the activity, so the location callback and UI code read and write
		// the position one at a time.
		return aroundSearchLatLng_;
	}

	/**
	 * 周辺検索時の現在地情報アクセッサ
	 */
	private synchronized void setAroundSearchLatLng(LatLng latLng) {
		aroundSearchLatLng_ = latLng;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Play services must be available before the location client and map are used; request
		// code 10 is passed with the error dialog.
		int iRet = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if(iRet != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(iRet, this, 10);
			dialog.show();
			finish();
		}

		// The activity is both connection listener and failure listener; connect returns at once,
		// and updates are requested later in onConnected.
		locationClient_ = new LocationClient(this, this, this);
		if (locationClient_ != null) {
			locationClient_.connect();
		}

		fragmentManager_ = getFragmentManager();
		mapFragment_ = (MapFragment) fragmentManager_.findFragmentById(R.id.fragmentMap);

		// On first creation the map fragment is kept across configuration changes; on recreation
		// its existing map is picked up again.
		if (savedInstanceState == null) {
			mapFragment_.setRetainInstance(true);
		} else {
			googleMap_ = mapFragment_.getMap();
		}

		// Applies the map settings and the starting camera before the first location fix arrives.
		setUpMapIfNeeded();
		MapsInitializer.initialize(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reconnecting leads to onConnected, which registers the location listener again after
		// onPause dropped it.
		if (locationClient_ != null && !locationClient_.isConnected()) {
			locationClient_.connect();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationClient_ != null) {
			// Disconnecting while paused stops location updates until onResume.
			locationClient_.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		// Markers are removed from the map before the activity is torn down.
		removeMarker();
		super.onDestroy();
	}

	/**
	 * Configures the map and puts the camera on the stored around position, or on a fixed default
	 * if none is stored.
	 */
	private void settingMap() {
		if (googleMap_ != null) {
			// マップコントロール機能ON/OFF
			UiSettings ui = googleMap_.getUiSettings();
			ui.setCompassEnabled(false);
			// Rotation and tilt are turned off; cameraMove also resets bearing to 0.
			ui.setRotateGesturesEnabled(false);
			ui.setScrollGesturesEnabled(true);
			ui.setZoomControlsEnabled(true);
			ui.setZoomGesturesEnabled(true);
			ui.setTiltGesturesEnabled(false);
			ui.setMyLocationButtonEnabled(true);
			googleMap_.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			googleMap_.setMyLocationEnabled(true);
			// Keeps the address text and marker visibility in step with every camera move.
			googleMap_.setOnCameraChangeListener(cameraChangeListener_);
			// The adapter draws the whole window for each marker from aedRecords_.
			googleMap_.setInfoWindowAdapter(new AedInfoWindowAdapter(this));
			googleMap_.setOnInfoWindowClickListener(infoWindowListener_);
		}
		// A fixed default position is used until the first fix arrives. The first fix still starts
		// a search because of isFirst.
		if (getAroundSearchLatLng() == null) {
			//位置情報が設定されていない場合は既定の位置情報を設定
			setAroundSearchLatLng(new LatLng(35.681382, 139.766084));
		}
		// カメラ移動
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition.Builder()
				.target(getAroundSearchLatLng())
				.zoom(15.5F)
				.build());
		if (googleMap_ != null) {
			// moveCamera jumps at once, and zoom 15.5 is above the marker threshold of 12.
			googleMap_.moveCamera(cameraUpdate);
		}
		updateAddress(getAroundSearchLatLng());
	}

	private void setUpMapIfNeeded() {
		// A map picked up again in onCreate is reused; settingMap runs either way.
		if (googleMap_ == null) {
			googleMap_ = mapFragment_.getMap();
		}
		settingMap();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// The submenu holds the two search modes that set aedSearchMode_.
		SubMenu subMenuStyle =
                menu.addSubMenu(getString(R.string.menu_setting));

		subMenuStyle.add(
				R.id.MENU_SUBMENU_ID,
				R.id.MENU_AROUND_SEARCH_ID,
				0,
				getString(R.string.menu_around));
		subMenuStyle.add(
				R.id.MENU_SUBMENU_ID,
				R.id.MENU_PLACES_SEARCH_ID,
				0,
				getString(R.string.menu_places));
		// The group is exclusive, so checking one mode unchecks the other.
		subMenuStyle.setGroupCheckable(R.id.MENU_SUBMENU_ID, true, true);
        // The around item starts checked to match the default aedSearchMode_.
        subMenuStyle.findItem(R.id.MENU_AROUND_SEARCH_ID).setChecked(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Shows the about dialog.
		if (id == R.id.action_settings) {
			DialogFragment flagment = new AboutDialogFragment();
			flagment.show(getFragmentManager(), "test");
			return true;
		} else if(id == R.id.MENU_AROUND_SEARCH_ID){
			aedSearchMode_ = AED_SEARCH_AROUND;
			item.setChecked(true);
			// Switching to around mode searches again at the last stored position, if one is set.
			if (getAroundSearchLatLng() != null) {
				startHttpsRequestLocation(getAroundSearchLatLng());
			}
		} else if(id == R.id.MENU_PLACES_SEARCH_ID){
			aedSearchMode_ = AED_SEARCH_PLACES;
			item.setChecked(true);
			// Places mode first loads the group list; the selection dialog opens when that load
			// finishes.
			startHttpsRequestAedGroup();
		}
		// The mode items fall through to the superclass instead of returning true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @see com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener#onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failed connection is only logged; no retry or dialog follows.
		Log.e(getClass().getName(), "GooglePlayService connection faild.[" + result.getErrorCode() + "]");
	}

	/**
	 * @see com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#onConnected(android.os.Bundle)
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (locationClient_ != null) {
			// Requests high-accuracy fixes about every 15 s, no faster than every 5 s, and only
			// after moving at least 100 m.
			locationClient_.requestLocationUpdates(LOCATION_REQUEST, locationListener_);
		}
	}

	/**
	 * @see com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks#onDisconnected()
	 */
	@Override
	public void onDisconnected() {
	}

	/**
	 * AED地区リスト取得のHttpsリクエストを送信する。
	 */
	private void startHttpsRequestAedGroup() {
		Bundle args = new Bundle();
		// restartLoader drops any earlier loader with the same id, so only the newest request of
		// each kind reports back.
		getLoaderManager().restartLoader(HttpsTaskLoader.LOADER_ID_AEDGROUP, args, this);
	}
	/**
	 * 指定地域のAED情報取得のHttpsリクエストを送信する。
	 * @param perfecture
	 * @param city
	 */
	private void startHttpsRequestAedInfo(String perfecture, String city) {
		Bundle args = new Bundle();
		ArrayList<String> list = new ArrayList<String>();
		list.add(perfecture);
		list.add(city);
		// The list order, perfecture then city, is what onCreateLoader passes to the loader.
		args.putStringArrayList(API_ARGS_PLACES, list);
		getLoaderManager().restartLoader(HttpsTaskLoader.LOADER_ID_AEDINFO, args, this);
	}
	/**
	 * 指定位置周辺のAED情報取得のHttpsリクエストを送信する。
	 * @param latLng
	 */
	private void startHttpsRequestLocation(LatLng latLng) {
		Bundle args = new Bundle();
		args.putParcelable(API_ARGS_LATLNG, latLng);
		getLoaderManager().restartLoader(HttpsTaskLoader.LOADER_ID_AEDSEARCH, args, this);
	}

	@Override
	public Loader<ReactiveAsyncResult<JSONArray>> onCreateLoader(int id, Bundle args) {
		HttpsTaskLoader loader = null;
		// The loader id picks the HttpsTaskLoader constructor: a position, a place list, or a null
		// place list for the group request.
		if (id == HttpsTaskLoader.LOADER_ID_AEDSEARCH) {
			LatLng latLng = args.getParcelable(API_ARGS_LATLNG);
			loader = new HttpsTaskLoader(getApplicationContext(), latLng);
		} else if (id == HttpsTaskLoader.LOADER_ID_AEDINFO) {
			loader = new HttpsTaskLoader(getApplicationContext(), args.getStringArrayList(API_ARGS_PLACES));
		} else if (id == HttpsTaskLoader.LOADER_ID_AEDGROUP) {
			ArrayList<String> dumy = null;
			// The null is typed as ArrayList<String> so the call resolves to the list constructor;
			// an unknown id returns null.
			loader = new HttpsTaskLoader(getApplicationContext(), dumy);
		}
		return loader;
	}
	/**
	 * 非同期処理(読込)完了時に呼び出される
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<ReactiveAsyncResult<JSONArray>> loader, ReactiveAsyncResult<JSONArray> data) {
		// On error only a short toast is shown; records and markers stay as they were.
		if (data.hasError()) {
			Toast.makeText(getApplicationContext(), data.getError().getMessage(), Toast.LENGTH_SHORT).show();
		} else {
			int id = loader.getId();
			if (id == HttpsTaskLoader.LOADER_ID_AEDGROUP) {
				//AED地区リスト取得リクエストが終了した時
				parseAedGroup(data.getResult());
				// Showing the dialog is posted to a handler because fragment transactions may not
				// be run inside onLoadFinished.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogFragment fragment = new AedGroupDialogFragment(perfectureEntities_);
						fragment.show(getFragmentManager(), "AAA");
					}
				});
			} else if (id == HttpsTaskLoader.LOADER_ID_AEDINFO) {
				//AED情報取得リクエストが終了した時
				if (parseAedInfo(data.getResult())) {
					if (aedRecords_ == null || aedRecords_.size() == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.data_notfound), Toast.LENGTH_LONG).show();
					} else {
						// The camera target is geocoded from the first record's perfecture and
						// city.
						String[] address = {aedRecords_.get(0).perfecture, aedRecords_.get(0).city};
						updateLocationFromAddress(address);
						initMarker(aedRecords_);
						// New markers are added visible, so showMarker hides them again if the
						// zoom is below 12.
						showMarker();
					}
				}
			} else if (id == HttpsTaskLoader.LOADER_ID_AEDSEARCH) {
				//AED周辺検索リクエストが終了した時
				if (parseAedInfo(data.getResult())) {
					if (aedRecords_ == null || aedRecords_.size() == 0) {
						Toast.makeText(getApplicationContext(), getString(R.string.data_notfound), Toast.LENGTH_LONG).show();
					} else {
						// Centers on the around position while keeping the current zoom.
						cameraMove(getAroundSearchLatLng(), googleMap_.getCameraPosition().zoom);
						initMarker(aedRecords_);
						showMarker();
					}
				}
			}
		}
	}
	/**
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<ReactiveAsyncResult<JSONArray>> loader) {
	}
	/**
	 * AED地区リストDialog終了時のイベントハンドラ(AED地区リストDialogのフラグメントから呼び出される)
	 * @param perfecture
	 * @param city
	 */
	public void onReturnValue(String perfecture, String city) {
		// Called from the city level of AedGroupDialogFragment with the chosen element's parent
		// name and its own name.
		startHttpsRequestAedInfo(perfecture, city);
	}
	/**
	 * AED地区リスト解析処理
	 * @param array
	 */
	private void parseAedGroup(JSONArray array) {
		// Groups rows by Perfecture in order of first appearance. Each row adds one city with its
		// count. For example, rows (A,x),(B,y),(A,z) give A[x,z], B[y]. On a JSON error the partly
		// built list is kept, and a toast shows the error.
		perfectureEntities_ = new ArrayList<DialogElement>();
		try {
			int arrayLength = array.length();
			for(int iArray =0; iArray < arrayLength; iArray++) {
				JSONObject post  = array.getJSONObject(iArray);
				// Each row must have the keys Perfecture, City and CNT; a missing key raises
				// JSONException and stops the loop.
				String perfecture = post.getString("Perfecture");
				CityElement city = new CityElement(
						post.getString("City"),
						post.getInt("CNT"));
				int iPrefecture;
				//すでにリストに都道府県データを格納している場合には都道府県エレメントを再作成する必要がないのでforループを抜ける
				for(iPrefecture =0; iPrefecture < perfectureEntities_.size(); iPrefecture++) {
					if (perfectureEntities_.get(iPrefecture).getName().equals(perfecture)) {
						perfectureEntities_.get(iPrefecture).addChild(city);
						break;
					}
				}
				// The loop ran to the end without a break only when the perfecture was not yet in
				// the list.
				if (iPrefecture >= perfectureEntities_.size()) {
					PerfectureElement perfectureEntity = new PerfectureElement(perfecture);
					perfectureEntity.addChild(city);
					perfectureEntities_.add(perfectureEntity);
				}
			}
		} catch (JSONException e){
			Log.e(getClass().getName(), e.getMessage(), e);
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.json_load_error) + "[" + e.getMessage() + "]",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * AED情報解析処理
	 * @param array
	 * @return
	 */
	private boolean parseAedInfo(JSONArray array) {
		// The list is replaced on every call; after a JSON error it keeps the rows parsed so far
		// and false is returned.
		aedRecords_ = new ArrayList<AedInfoRecord>();
		try {
			int arrayLength = array.length();
			for(int iArray =0; iArray < arrayLength; iArray++) {
				JSONObject data   = array.getJSONObject(iArray);
				// The record constructor reads the JSON fields and can throw JSONException.
				AedInfoRecord aed = new AedInfoRecord(data);
				aedRecords_.add(aed);
			}
			return true;
		} catch (JSONException e) {
			Log.e(e.getClass().getName(), e.getMessage(), e);
			Toast.makeText(
					getApplicationContext(),
					getString(R.string.json_load_error) + "[" + e.getMessage() + "]",
					Toast.LENGTH_LONG).show();
		}
		return false;
	}
	/**
	 * マーカを初期化
	 * @param records
	 */
	private void initMarker(List<AedInfoRecord> records) {
		// Old markers are removed from the map before a new list is built.
		removeMarker();
		listMarker_ = new ArrayList<Marker>();
		for (AedInfoRecord record : records ){
			// No marker is selected when a list is rebuilt, so no info window opens.
			addMarker(record, false);
		}
	}
	/**
	 * ズームレベルに応じてマーカの表示・非表示を切り替える
	 */
	private void showMarker() {
		if (listMarker_ != null) {
			// All markers are hidden or shown together: at zoom 11.5 none are visible, at 12 all
			// are.
			if (googleMap_.getCameraPosition().zoom < 12f) {
				for (Marker marker : listMarker_) {
					marker.setVisible(false);
				}
			} else {
				for (Marker marker : listMarker_) {
					marker.setVisible(true);
				}
			}
		}
	}
	/**
	 * markerを削除
	 */
	private void removeMarker() {
		// 現在のデータを削除
		if (listMarker_ != null) {
			for (Marker marker : listMarker_){
				marker.remove();
			}
			// Clearing and nulling the list makes showMarker and removeMarker skip until
			// initMarker builds a new one.
			listMarker_.clear();
			listMarker_ = null;
		}
	}
	/**
	 * AedInfoをMarkerにセット
	 * @param aed
	 * @param selected
	 */
	private void addMarker(AedInfoRecord aed, boolean selected) {
		// Records with id 0 get no marker.
		if (aed != null && aed.id != 0 ) {
			MarkerOptions mkOpt = new MarkerOptions();
			mkOpt.position(aed.getLatLng());
			mkOpt.icon(getMarkarIcon(aed));
			mkOpt.title("");
			// The snippet carries the record id as text, and getInfoWindow parses it back to find
			// the record.
			mkOpt.snippet(String.valueOf(aed.id));
			Marker marker =  googleMap_.addMarker(mkOpt);
			listMarker_.add(marker);
			if (selected) {
				marker.showInfoWindow();
				// Records the snippet of the marker whose window was opened.
				selectedSnippet_ = marker.getSnippet();
			}
		}
	}
	/**
	 * AedInfoからアイコンイメージを取得
	 * @param aed
	 * @return
	 */
	private BitmapDescriptor getMarkarIcon(AedInfoRecord aed) {
		BitmapDescriptor bd;
		// A record with no schedule time gets the u icon; one inside its time range gets e; any
		// other gets d.
		if (!aed.hasSheduleTime()) {
			bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_u);
		} else if (aed.isRangeOfTime()) {
			bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_e);
		} else {
			bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_d);
		}
		return bd;
	}
	/**
	 *
	 * AED地区リストDialog
	 *
	 */
	public static class AedGroupDialogFragment extends DialogFragment {
		/**
		 * The elements for this dialog level, set from the constructor or read back from the
		 * arguments.
		 */
		ArrayList<DialogElement> elements_ = null;

		/** Used by the system to recreate the dialog, with the elements kept in its arguments. */
		public AedGroupDialogFragment() {
		}

		public AedGroupDialogFragment(ArrayList<DialogElement> elements) {
			elements_ = elements;
			Bundle args = new Bundle();
			// The list also goes into the arguments, so a dialog rebuilt through the no-argument
			// constructor can restore it.
			args.putSerializable(ARGS_ELEMENTS, elements);
			setArguments(args);
		}

		/**
		 * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Activity activity = getActivity();
			if (elements_ == null) {
				// Needed after recreation, when only the arguments survive.
				elements_ = (ArrayList<DialogElement>) getArguments().getSerializable(ARGS_ELEMENTS);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			ArrayList<String > list = new ArrayList<String>();
			for (DialogElement element : elements_) {
				list.add(element.getElementName());
			}
			// Item positions match elements_ positions, so which indexes straight into elements_.
			CharSequence[] items = list.toArray(new CharSequence[list.size()]);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogElement element = elements_.get(which);
					if (element == null) {
						dismiss();
					}
					// A perfecture with cities opens a second dialog of its cities; a city with no
					// children returns the selection to the activity.
					if (element.hasChild()) {
						// 子要素がある場合は下位の選択ダイアログを表示
						ArrayList<DialogElement> elements;
						elements = element.getChildElements();
						DialogFragment fragment = new AedGroupDialogFragment(elements);
						// The new dialog's tag is the chosen element's name.
						fragment.show(getFragmentManager(), element.getName());
					}else {
						((AedSearchActivity)getActivity()).onReturnValue(
								element.getParent().getName(),
								element.getName());
					}
					// This level closes whether a sub-dialog opened or the selection was returned.
					dismiss();
				}
			});
			return builder.create();
		}
	}

	/**
	 * 吹き出しを表示するアダプター
	 */
	private class AedInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{
		/** 親アクティビティ */
		Activity parent_;
		/** 設置場所 */
		private static final String STR_FACILITY_PLACE         = "設置場所";
		/** 利用可能時間 */
		private static final String STR_SCHEDULE_DAY           = "利用可能時間";
		/** 設置者 */
		private static final String STR_FACILITY_OWNER         = "設置者";
		/** 電話番号 */
		private static final String STR_CONTACT_TELEPHONE      = "電話番号";
		/** 内線番号 */
		private static final String STR_CONTACT_EXTELEPHONE  = "内線番号";
		/** 補足 */
		private static final String STR_FACILITY_NOTE          = "補足";
		/** 住所不明 */
		private static final String UNKNOWN_ADDRESS            = "住所不明";
		/** 全角スペース */
		private static final String STR_SPACE                  = "　";
		/** 空文字 */
		private static final String EMPTY_STRING               = "";
		/** 吹き出しに表示するレイアウト */
		View infoWindow_;

		/**
		 * @param parent
		 */
		public AedInfoWindowAdapter(Activity parent) {
			parent_ = parent;
			// One inflated view is reused for every marker, and setContents rewrites it on each
			// call.
			infoWindow_ = getLayoutInflater().inflate(R.layout.aed_info_window, null);
		}
		/**
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoContents(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoContents(Marker marker) {
			// Not used, since getInfoWindow supplies the whole window whenever a record matches.
			return null;
		}

		/**
		 * @see com.google.android.gms.maps.GoogleMap.InfoWindowAdapter#getInfoWindow(com.google.android.gms.maps.model.Marker)
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			// The snippet must be an integer id as set in addMarker; the record is found by a
			// linear scan of aedRecords_.
			int selectId = Integer.parseInt(marker.getSnippet());
			AedInfoRecord selectRecord = null;
			View returnView = null;
			for (AedInfoRecord record : aedRecords_) {
				if (record.id == selectId) {
					selectRecord = record;
					break;
				}
			}
			if (selectRecord != null) {
				setContents(infoWindow_, selectRecord);
				returnView = infoWindow_;
			}
			// A null return makes the map fall back to its default window when no record has this
			// id.
			return returnView;
		}
		/**
		 * 画面に取得したAED情報の設定
		 *
		 * @param parent
		 * @param record
		 */
		private void setContents(View parent, AedInfoRecord record) {
			boolean hasRow = false;
			//タイトル設定
			TextView infoTitle = (TextView)infoWindow_.findViewById(R.id.infoTitle);
			infoTitle.setText(record.locationName);

			//住所情報を設定
			TextView infoText = (TextView)infoWindow_.findViewById(R.id.infoAddress);
			if (!EMPTY_STRING.equals(record.perfecture) &&
					!EMPTY_STRING.equals(record.city)) {
				infoText.setText(
						record.perfecture + record.city + record.addressArea);
			} else {
				infoText.setText(UNKNOWN_ADDRESS);
			}
			//予め設定されている表を削除
			TableLayout tableLayout = (TableLayout)infoWindow_.findViewById(R.id.infoTable);
			// The reused view still holds the previous marker's rows, so they are removed first.
			tableLayout.removeAllViews();

			// Rows are added in a fixed order, and only for values that are not empty.
			TableRow row = createRow(
					parent_, STR_FACILITY_PLACE, record.facilityPlace, false);
			if (row != null) {
				tableLayout.addView(row);
				hasRow = true;
			}
			row = createRow(
					parent_, STR_SCHEDULE_DAY, record.scheduleDayType, false);
			if (row != null) {
				tableLayout.addView(row);
				hasRow = true;
			}
			row = createRow(
					parent_, STR_FACILITY_OWNER, record.facilityOwner, false);
			if (row != null) {
				tableLayout.addView(row);
				hasRow = true;
			}
			row = createRow(
					parent_, STR_CONTACT_TELEPHONE, record.contactTelephone, true);
			if (row != null) {
				tableLayout.addView(row);
				hasRow = true;
			}
			row = createRow(
					parent_, STR_CONTACT_EXTELEPHONE, record.contactExtension, false);
			if (row != null) {
				tableLayout.addView(row);
				hasRow = true;
			}
			row = createRow(
					parent_, STR_FACILITY_NOTE, record.facilityNote, false);
			if (row != null) {
				tableLayout.addView(row);
				hasRow = true;
			}
			// The table is hidden when no field produced a row.
			tableLayout.setVisibility(hasRow ? View.VISIBLE: View.GONE);

		}
		/**
		 * 1行分のTableRowを生成します．値が空の場合はnullを返します．
		 * @param context
		 * @param label
		 * @param value
		 * @param asLink
		 * @return
		 */
		private TableRow createRow(
				Context context, String label, String value, boolean asLink) {
			TableRow tableRow = null;
			// An empty value yields null so the caller skips that row.
			if (!EMPTY_STRING.equals(value)) {
				tableRow = new  TableRow(parent_);
				TextView infoLabel = new TextView(parent_);
				TextView infoValue = new TextView(parent_);
				// A full-width space separates the label from the value.
				infoLabel.setText(label + STR_SPACE);
				infoValue.setText(value);
				tableRow.addView(infoLabel, 0);
				tableRow.addView(infoValue, 1);
			}
			return tableRow;
		}
	}
}
