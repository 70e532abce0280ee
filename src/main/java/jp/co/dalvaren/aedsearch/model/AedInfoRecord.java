/*
 * Holds one AED location parsed from a JSON object and answers whether it is open right now. The
 * constructor reads its fields through getInt, getDouble and getString, which fall back to 0, 0.0
 * or "" instead of throwing, so a partial object still builds a record. The schedule start and end
 * times pass through convertTimeString, which reduces an ISO-style timestamp to six-digit HHmmss
 * text. isRangeOfTime compares those strings with the current local time formatted the same way.
 */
package jp.co.dalvaren.aedsearch.model;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AedInfoの抽出結果を格納する
 */
public class AedInfoRecord {
	public int id;
	public String locationName;
	public String perfecture;
	public String city;
	public String addressArea;
	public double latitude;
	public double longitude;
	public String facilityId;
	public String facilityName;
	public String facilityPlace;
	public String scheduleDayType;
	public String scheduleDayStartTime;
	public String scheduleDayEndTime;
	public String accessAvailabilityOfPad;
	public String facilityUser;
	public String photoOfAedUrl;
	public String url;
	public String facilityOwner;
	public String facilityOperater;
	public String contactPoint;
	public String contactTelephone;
	public String contactExtension;
	public String facilityNote;
	public String typeOfPad;
	public String expiryDate;
	public String expiryDateOfPads;
	public String expiryDateOfBatteries;
	public String typeOfDefibrillator;
	public String modelNumber;
	public String serialNumber;
	public String source;
	public String dateOfUpdatingInformation;
	public String DayOfInstallation;

	/**
	 * No key here can make construction fail; each helper logs the problem and returns its
	 * default.
	 */
	public AedInfoRecord(JSONObject json) {
		id = getInt(json, "Id");
		locationName = getString(json, "LocationName");
		perfecture = getString(json, "Perfecture");
		city = getString(json, "City");
		addressArea = getString(json, "AddressArea");
		latitude = getDouble(json, "Latitude");
		longitude = getDouble(json, "Longitude");
		facilityId = getString(json, "FacilityId");
		facilityName = getString(json, "FacilityName");
		facilityPlace = getString(json, "FacilityPlace");
		scheduleDayType = getString(json, "ScheduleDayType");
		scheduleDayStartTime = convertTimeString(getString(json, "ScheduleDayStartTime"));
		scheduleDayEndTime = convertTimeString(getString(json, "ScheduleDayEndTime"));
		accessAvailabilityOfPad = getString(json, "AccessAvailabilityOfPad");
		facilityUser = getString(json, "FacilityUser");
		photoOfAedUrl = getString(json, "PhotoOfAedUrl");
		url = getString(json, "Url");
		facilityOwner = getString(json, "FacilityOwner");
		facilityOperater = getString(json, "FacilityOperater");
		contactPoint = getString(json, "ContactPoint");
		contactTelephone = getString(json, "ContactTelephone");
		contactExtension = getString(json, "ContactExtension");
		facilityNote = getString(json, "FacilityNote");
		typeOfPad = getString(json, "TypeOfPad");
		expiryDate = getString(json, "ExpiryDate");
		expiryDateOfPads = getString(json, "ExpiryDateOfPads");
		expiryDateOfBatteries = getString(json, "ExpiryDateOfBatteries");
		typeOfDefibrillator = getString(json, "TypeOfDefibrillator");
		modelNumber = getString(json, "ModelNumber");
		serialNumber = getString(json, "SerialNumber");
		source = getString(json, "Source");
		dateOfUpdatingInformation = getString(json, "DateOfUpdatingInformation");
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}

	private int getInt(JSONObject json, String key) {
		int result = 0;
		try {
			// A missing or non-numeric value is logged and leaves result at 0, so a record without
			// Id gets id 0.
			result = json.getInt(key);
		} catch (JSONException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return result;
	}

	private double getDouble(JSONObject json, String key) {
		// A missing coordinate becomes 0.0, which getLatLng then turns into a point at latitude 0,
		// longitude 0.
		double result = 0f;
		try {
			result = json.getDouble(key);
		} catch (JSONException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return result;
	}

	private String getString(JSONObject json, String key) {
		String result = "";
		try {
			// isNull is true both for a missing key and for JSON null, so either yields "" without
			// an exception.
			if (!json.isNull(key)) {
				result = json.getString(key);
			}
		} catch (JSONException e) {
			Log.e(getClass().getName(), e.getMessage(), e);
		}
		return result;
	}

	private String convertTimeString(String time) {
		String result = "";
		if (time == null || "".equals(time)) {
			result = "";
		} else {
			// Groups 1 to 3 capture hour, minute and second; the date and milliseconds are
			// dropped.
			Pattern pattern = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}T([0-9]{2}):([0-9]{2}):([0-9]{2}).([0-9]{3})Z$");
			Matcher matcher = pattern.matcher(time);
			if (matcher.matches()) {
				// e.g. "1970-01-01T08:30:00.000Z" becomes "083000". The hour is kept as written;
				// no time zone conversion is applied.
				result = matcher.replaceFirst("$1$2$3");
			} else {
				// Text in any other shape passes through unchanged and is compared as it is.
				result = time;
			}
		}
		return result;
	}

	public boolean hasSheduleTime() {
		// True only when both times are non-empty. The null checks matter because the fields are
		// public and can be reassigned.
		return scheduleDayStartTime == null || "".equals(scheduleDayStartTime) ? false :
			scheduleDayEndTime == null || "".equals(scheduleDayEndTime) ? false : true;
	}

	public boolean isRangeOfTime() {
		boolean result = false;
		if (hasSheduleTime()){
			//	時刻のフォーマットを取得する
			String pattern = "HHmm00";
			// The seconds are always "00", so the current time has the same six-digit shape as the
			// converted schedule times, e.g. 09:15 becomes "091500".
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.JAPAN);
			//	時刻のフォーマットに変換する
			String nowTime = sdf.format(new Date());
			//	Timeを比較する
			if (scheduleDayStartTime.compareTo(nowTime) < 0 && scheduleDayEndTime.compareTo(nowTime)> 0) {
				result = true;
			}
		}
		return result;
	}
}
