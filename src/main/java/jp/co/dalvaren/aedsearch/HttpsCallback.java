/*
 * Contract for receiving HttpsRequestTask's lifecycle events. onPostExecute gets the response body
 * as text, which is empty when the request failed.
 */
package jp.co.dalvaren.aedsearch;

public interface HttpsCallback {
	/**
	 * HttpsRequestTask#execute(Params...)の処理の直前
	 */
	void onPreExecute();

	/**
	 * {@link AsyncTask#publishProgress}処理の終了
	 * 
	 * @param progress
	 *            進捗
	 */
	void onProgressUpdate(int progress);

	/**
	 * HttpsRequestTask#execute(Params...)の処理の直後
	 */
	void onPostExecute(String resultJson);

	/**
	 * HttpsRequestTask#execute(Params...)の処理が@cancelされた場合に呼ばれる
	 */
	void onCancelled();
}
