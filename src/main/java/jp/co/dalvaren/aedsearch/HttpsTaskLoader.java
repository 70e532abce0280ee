/*
 * Loads one JSON array from the AED API in the background for the reactive loader framework. The
 * loader id from getId picks the endpoint. LOADER_ID_AEDGROUP fetches the group list,
 * LOADER_ID_AEDINFO builds a path from the places list, and LOADER_ID_AEDSEARCH queries around the
 * LatLng. The constructor must match the id, because the field the other constructor sets stays
 * null. loadInBackground builds the URL, downloads the body, parses it and reports either the
 * array or an error in a ReactiveAsyncResult. After one completed download, isComplete is true and
 * later calls return an IllegalStateException without fetching again.
 */
package jp.co.dalvaren.aedsearch;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import jp.co.dalvaren.common.ReactiveAsyncLoader;
import jp.co.dalvaren.common.ReactiveAsyncResult;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Azure MobileServiceのAPIリクエストを行うための非同期処理
 */
public class HttpsTaskLoader extends ReactiveAsyncLoader<JSONArray> {

	/**
	 * createURL compares getId() against these ids. They are public and not final, so reassigning
	 * one changes which endpoint that loader id selects.
	 */
	public static int LOADER_ID_AEDGROUP = 1;
	public static int LOADER_ID_AEDINFO = 2;
	public static int LOADER_ID_AEDSEARCH = 3;

	private static final String URL_BASE = System.getProperty("aed.api.url", "https://aed.azure-mobile.net/api/");
	private static final String API_AEDGROUP = "aedgroup";
	private static final String API_SEARCH = "AEDSearch?";
	private static final String API_AEDINFO = "aedinfo";
	private static final String SEARCH_R = "1000";
	private LatLng latLng_ = null;
	private ArrayList<String> places_ = null;
	/**
	 * Set only after a download finishes, so a failed download leaves it false and a later call
	 * fetches again.
	 */
	private boolean isComplete = false;

	public HttpsTaskLoader(Context context, LatLng latLng) {
		super(context);
		latLng_ = latLng;
	}

	public HttpsTaskLoader(Context context, ArrayList<String> places) {
		super(context);
		places_ = places;
	}

	@Override
	public ReactiveAsyncResult<JSONArray> loadInBackground() {
		Log.d(getClass().getName(), "loadInBackground start");
		// 結果セットを用意
		ReactiveAsyncResult<JSONArray> data = new ReactiveAsyncResult<JSONArray>();
		// すでに読み込んでいたら例外をを設定して終了。
		if (isComplete) {
			data.setError(new IllegalStateException("There is no more data."));
			return data;
		}

		HttpsURLConnection connection = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String responseStr = "";
		try {
			// An unknown loader id yields "", so new URL throws and the catch below reports the
			// error.
			String url = createURL();
			URL u = new URL(url);
			connection = (HttpsURLConnection) u.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			in = connection.getInputStream();
			byte[] buf = new byte[4096];

			bout = new ByteArrayOutputStream();
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				bout.write(buf, 0, len);
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
			// The reported error carries only the original message, not the original exception as
			// its cause.
			data.setError(new RuntimeException(e.getMessage()));
			return data;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
					Log.e("HTTP", e2.getMessage(), e2);
				}
			}
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e3) {
					Log.e(getClass().getName(), e3.getMessage(), e3);
				}
			}
		}

		// Reached only after a successful download, so bout is non-null here. The loader is marked
		// done even if parsing below fails.
		isComplete = true;
		// Decodes with the platform default charset.
		responseStr = new String(bout.toByteArray());
		try {
			data.setResult(new JSONArray(responseStr));
		} catch (JSONException e) {
			// A body that is not a JSON array, including an empty one, is reported as an
			// IllegalStateException wrapping the JSONException.
			data.setError(new IllegalStateException(e));
			return data;
		}
		return data;
	}

	@Override
	public boolean isComplete() {
		return isComplete;
	}

	/**
	 * URLを組み立てる
	 * 
	 * @return 組み立てたAPIのリクエストURL
	 */
	private String createURL() {
		String apiUrl = URL_BASE;
		try {
			// 渡されたパラメータからパスを組み立てる
			if (getId() == LOADER_ID_AEDGROUP) {
				apiUrl = new StringBuilder()
						.append(apiUrl)
						.append(API_AEDGROUP)
						.append("/")
						.toString();
			} else if (getId() == LOADER_ID_AEDINFO) {
				apiUrl = new StringBuilder()
						.append(apiUrl)
						.append(API_AEDINFO)
						.append("/")
						.toString();
				// Each place is URL-encoded and followed by "/", e.g. places ["A", "B"] give base
				// + "aedinfo/A/B/". places_ must be non-null for this id.
				for (String place : places_) {
					apiUrl = new StringBuilder()
							.append(apiUrl)
							.append(URLEncoder.encode(place, "UTF-8"))
							.append("/")
							.toString();
				}
			} else if (getId() == LOADER_ID_AEDSEARCH) {
				// The query key here is lng, e.g. (35.6, 139.7) gives base +
				// "AEDSearch?lat=35.6&lng=139.7&r=1000". latLng_ must be non-null for this id.
				apiUrl = new StringBuilder()
						.append(apiUrl)
						.append(API_SEARCH)
						.append("lat=")
						.append(String.valueOf(latLng_.latitude))
						.append("&lng=")
						.append(String.valueOf(latLng_.longitude))
						.append("&r=")
						.append(SEARCH_R)
						.toString();
			} else {
				Log.e(getClass().getName(), "unknown param.");
				apiUrl = "";
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(getClass().getName(), e.getMessage());
			apiUrl = "";
		}
		return apiUrl;
	}
}
