/*
 * Runs one HTTPS GET against the AED API off the UI thread and hands the response text to an
 * HttpsCallback. The first execute parameter selects the call: API_SEARCH takes latitude and
 * longitude, and API_AEDINFO takes further path segments. createURL turns these parameters into
 * the request URL. Each of the four AsyncTask hooks forwards to the callback, so the callback sees
 * onPreExecute, then onPostExecute with the body or onCancelled. Any failure is logged and yields
 * an empty string rather than an exception.
 */
package jp.co.dalvaren.aedsearch;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Azure MobileServiceのAPIリクエストを行うための非同期処理
 */
public class HttpsRequestTask extends AsyncTask<String, Integer, String> {
	public static final String API_SEARCH = "AEDSearch?";
	public static final String API_AEDINFO = "aedinfo";

	/**
	 * The aed.api.url system property can override this base. The default ends in "/", so API
	 * names are appended directly.
	 */
	private static final String URL_BASE = System.getProperty("aed.api.url", "https://aed.azure-mobile.net/api/");
	/**
	 * Search radius, sent as the r query parameter.
	 */
	private static final String SEARCH_R = "1000";
	private HttpsCallback httpsCallback_ = null;

	public HttpsRequestTask(HttpsCallback httpsCallback) {
		httpsCallback_ = httpsCallback;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpsURLConnection connection = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		// Stays "" if any step throws, so the callback receives an empty body instead of an error.
		String responseStr = "";
		try {
			String url = createURL(params);
			Log.d(getClass().getName(), url);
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
			// new String without a charset decodes with the platform default charset.
			responseStr = new String(bout.toByteArray());
		} catch (Exception e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		} finally {
			// Closing the stream and disconnecting each catch their own exception, so a failure in
			// one cannot skip the other.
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
		return responseStr;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		httpsCallback_.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// Only the first published value is passed on.
		httpsCallback_.onProgressUpdate(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		httpsCallback_.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		httpsCallback_.onCancelled();
	}

	/**
	 * URLを組み立てる
	 * 
	 * @param params
	 *            APIリクエストのパラメータ
	 * @return 組み立てたAPIのリクエストURL
	 */
	private String createURL(String... params) {
		String apiUrl = URL_BASE;
		try {
			// 渡されたパラメータからパスを組み立てる
			if (API_SEARCH.equals(params[0])) {
				// API_SEARCH already ends in "?", so the query follows directly, e.g.
				// ("AEDSearch?", "35.6", "139.7") gives base +
				// "AEDSearch?lat=35.6&lon=139.7&r=1000". These values are not URL-encoded.
				apiUrl = new StringBuilder()
						.append(apiUrl)
						.append(API_SEARCH)
						.append("lat=")
						.append(params[1])
						.append("&lon=")
						.append(params[2])
						.append("&r=")
						.append(SEARCH_R)
						.toString();
			} else if (API_AEDINFO.equals(params[0])) {
				// Every param, including the "aedinfo" command itself, is encoded and followed by
				// "/", e.g. ("aedinfo", "X") gives base + "aedinfo/X/".
				for (String str : params) {
					apiUrl = new StringBuilder()
							.append(apiUrl)
							.append(URLEncoder.encode(str, "UTF-8"))
							.append("/")
							.toString();
				}
			} else {
				Log.e(getClass().getName(), "unknown param.");
				// An empty URL makes new URL throw in doInBackground, where it is caught and
				// turned into an empty result.
				apiUrl = "";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(getClass().getName(), e.getMessage());
			apiUrl = "";
		}
		Log.d(getClass().getName(), apiUrl);
		return apiUrl;
	}

}
