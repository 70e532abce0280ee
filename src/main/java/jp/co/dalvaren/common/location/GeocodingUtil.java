/*
 * Converts between address text and latitude/longitude through the platform Geocoder, always
 * asking for Japanese-locale results. address2LatLng joins the given lines into one query and
 * returns the first match's coordinates, throwing when no geocoder exists or nothing is found.
 * latLng2Address asks for up to two results and builds one address string from the first that has
 * a prefecture (admin area), returning an empty string on any failure. Both methods are static and
 * share only the static DEBUG flag, which when set makes them write every result to the log
 * through dumpAddresses; the singleton instance holds no state.
 */
package jp.co.dalvaren.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingUtil {
    /**
     * latLng2Address skips an address line equal to this exact country name, so the country alone
     * is never returned as the address.
     */
    private static final String COUNTRY_JP      = "日本";
    /**
     * Lines starting with this postal mark are skipped for the same reason, since such a line
     * carries the postal code rather than a usable address.
     */
    private static final String POST_HEAD       = "〒";
    private static GeocodingUtil instance_      = null;
    private static String TAG                   = GeocodingUtil.class.getName();
    /**
     * Static, so one setting applies to every caller; it is off by default, so nothing is logged
     * until setDebugFlg(true) is called.
     */
    private static boolean DEBUG                = false;
    /**
     * コンストラクタ
     */
    private GeocodingUtil() {
        // NOP
    }
    /**
     * デバッグフラグ設定 DEBUGがtrueの場合はログを出力する。
     * @param flg true:DEBUG ON false:DEBUG OFF
     */
    public static void setDebugFlg(boolean flg) {
    	DEBUG = flg;
    }
    /**
     * Geocodingオブジェクト取得
     * @return GeocodingUtilオブジェクト
     */
    public static GeocodingUtil getInstance() {
        // The instance is created lazily on first request and the same one is returned afterwards.
        if (instance_ == null) {
            instance_ = new GeocodingUtil();
        }
        return instance_;
    }
    /**
     * 住所から緯度経度へ変換
     * @param context Contextオブジェクト
     * @param addresslines Address
     * @return LatLngクラス
     * @throws IllegalStateException Geocoder無効
     * @throws IOException geocoder失敗
     */
    public static LatLng address2LatLng(Context context, String[] addresslines)
            throws IllegalStateException, IOException {
        // Checking first means callers get IllegalStateException, not IOException, when the device
        // has no geocoder backend.
        if (!Geocoder.isPresent()) {
            throw new IllegalStateException("Geocoder isn't present.");
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.JAPAN);
            String addressString = "";
            // Lines are joined with no separator, e.g. {"東京都", "千代田区"} becomes "東京都千代田区", so each
            // element must already carry any spacing it needs; an empty array gives an empty
            // query.
            for (String addressLine: addresslines) {
                addressString += addressLine;
            }
            // Only one result is requested, so only the geocoder's first match is ever considered.
            List<Address> addresses =
                    geocoder.getFromLocationName(addressString, 1);
            if (DEBUG) dumpAddresses(addresses);
            // An empty result is reported as an IOException carrying the query text, so callers
            // handle "not found" the same way as a lookup failure.
            if (addresses.size() <= 0) {
                throw new IOException("geocoder fail.[" + addressString + "]");
            }
            return new LatLng(
                addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
        } catch (IOException e) {
            // The IOException reaches the caller unchanged.
            throw e;
        }
    }
    /*
     * 座標(緯度、経度)から住所へ変換する
     */
    /**
     * 緯度経度から住所へ変換
     * @param context Contextオブジェクト
     * @param latLng LatLngクラス
     * @return 住所
     */
    public static String latLng2Address(Context context, LatLng latLng) {
        // The empty string is the result for a null latLng, a missing geocoder, an I/O failure, or
        // when no returned address has an admin area.
        String strAddress = "";
        // 引数のチェックを行う
        if (latLng != null && Geocoder.isPresent()) {
            try {
                // 指定した緯度、経度から住所へ変換する
                Geocoder geoCoder = new Geocoder(context, Locale.JAPAN);
                // Two results are requested so that if the first has no admin area the second can
                // still be used.
                List<Address> addresses =
                    geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 2);
                if (DEBUG) dumpAddresses(addresses);
                for (Address addr: addresses) {
                    // Addresses without an admin area are skipped entirely; only the first one
                    // that has one is used.
                    if (addr.getAdminArea() == null) continue;
                    // getMaxAddressLineIndex is inclusive, hence <=, and it is -1 when there are
                    // no lines, so the loop is skipped; the first line that is neither the bare
                    // country nor a postal-code line is returned at once.
                    for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                        String addressLine = addr.getAddressLine(i);
                        if (addressLine != null) {
                            if (!addressLine.equals(COUNTRY_JP)
                            && !addressLine.startsWith(POST_HEAD)) {
                                strAddress = addressLine;
                                return strAddress;
                            }
                        }
                    }
                    // Reached only when every line was skipped: the address is then assembled from
                    // its parts in the order admin area, sub-admin area, locality, sub-locality,
                    // thoroughfare and sub-thoroughfare, each appended without separators only
                    // when non-null.
                    strAddress = addr.getAdminArea();
                    if (addr.getSubAdminArea() != null)
                        strAddress += addr.getSubAdminArea();
                    if (addr.getLocality() != null)
                        strAddress += addr.getLocality();
                    if (addr.getSubLocality() != null)
                        strAddress += addr.getSubLocality();
                    if (addr.getThoroughfare() != null)
                        strAddress += addr.getThoroughfare();
                    if (addr.getSubThoroughfare() != null)
                        strAddress += addr.getSubThoroughfare();
                    if (addr.getFeatureName() != null) {
                        String feautureName = addr.getFeatureName();
                        if (DEBUG) {
                            Log.d(TAG, "ADDRESS:" + addr);
                            Log.d(TAG, "LAST   :" + strAddress.substring(strAddress.length() - 1));
                        }
                        // When the text so far ends in a full-width digit or kanji numeral, "‐" is
                        // inserted so two numbers do not run together; e.g. "…３" followed by the
                        // feature name "５" gives "…３‐５" instead of "…３５".
                        if (strAddress.substring(strAddress.length() - 1).matches("[０-９〇一二三四五六七八九]$")) {
                            strAddress += "‐";
                        }
                        strAddress += feautureName;
                    }
                    // 都道府県を持つ最初の住所のみ使用する
                    break;
                }
            } catch (IOException e) {
                // An I/O failure yields the empty string rather than an exception, unlike
                // address2LatLng.
                strAddress = "";
            }
        }
        return strAddress;
    }
    /**
     * 内容ダンプ
     * @param addresses address list
     */
    public static void dumpAddresses(List<Address> addresses) {
        // Logs unconditionally; the callers check DEBUG before calling it. Null fields log an
        // empty line, so each address always takes the same number of log lines.
        Log.d(TAG, "============================================");
        for (Address addr: addresses) {
            Log.d(TAG, "--------------------------------------------");
            Log.d(TAG, "getMaxAddressLineIndex()=" + addr.getMaxAddressLineIndex());
            Log.d(TAG, (addr.getAddressLine(0) != null)
                ? "getAddressLine(0)=" + addr.getAddressLine(0) : "");
            Log.d(TAG, (addr.getAdminArea() != null)
                ? "AdminArea=" + addr.getAdminArea() : "");
            Log.d(TAG, (addr.getCountryCode() != null)
                ? "CountryCode=" + addr.getCountryCode() : "");
            Log.d(TAG, (addr.getCountryName() != null)
                ? "CountryName=" + addr.getCountryName() : "");
            Log.d(TAG, (addr.getFeatureName() != null)
                ? "FeatureName=" + addr.getFeatureName() : "");
            Log.d(TAG, (addr.getLocality() != null)
                ? "Locality=" + addr.getLocality() : "");
            Log.d(TAG, (addr.getPhone() != null)
                ? "Phone=" + addr.getPhone() : "");
            Log.d(TAG, (addr.getPostalCode() != null)
                ? "PostalCode=" + addr.getPostalCode() : "");
            Log.d(TAG, (addr.getPremises() != null)
                ? "Premises=" + addr.getPremises() : "");
            Log.d(TAG, (addr.getSubAdminArea() != null)
                ? "SubAdminArea=" + addr.getSubAdminArea() : "");
            Log.d(TAG, (addr.getSubLocality() != null)
                ? "SubLocality=" + addr.getSubLocality() : "");
            Log.d(TAG, (addr.getSubThoroughfare() != null)
                ? "SubThoroughfare=" + addr.getSubThoroughfare() : "");
            Log.d(TAG, (addr.getThoroughfare() != null)
                ? "Thoroughfare=" + addr.getThoroughfare() : "");
            Log.d(TAG, (addr.getUrl() != null)
                ? "Url=" + addr.getUrl() : "");
            Log.d(TAG, (addr.toString() != null)
                ? "toString" + addr.toString() : "");
        }
    }
}
