package biz.talronix.qibla.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.preference.PreferenceManager;

import biz.talronix.qibla.R;
import biz.talronix.qibla.location.ManualLocation;
import biz.talronix.qibla.location.ManualLocationList;
import biz.talronix.qibla.prayertimes.PrayerAngles;

import org.json.JSONException;

public class AppSettings {

	private static Boolean asrFlag = null;

	private static Boolean hourFormatFlag = null;

	private static Boolean distanceUnitFlag = null;

	private static Boolean adsFlag = null;

	private static PrayerAngles prayerAngles = null;

	private static void loadAsr(Context context) {
		SharedPreferences preferences;
		String           key, hanafi;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		key    = context.getString(R.string.preferences_asr_key);
		hanafi = context.getString(R.string.preferences_asr_default_value);

		// True when the stored value equals the default, including when nothing has been stored
		// yet.
		asrFlag = preferences.getString(key, hanafi).equals(hanafi);
	}

	private static void loadHourFormat(Context context) {
		SharedPreferences preferences;
		String    key, format12, format24, value;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		key      = context.getString(
			R.string.preferences_hour_format_key
		);

		format12 = context.getString(
			R.string.preferences_hour_format_default_value
		);

		value = preferences.getString(key, format12);

		format24       = "0";
		// Only the stored string "0" yields true; the default value is used when the key is
		// absent.
		hourFormatFlag = value.equals(format24);
	}

	private static void loadAds(Context context) {
		SharedPreferences preferences;
		String    key, value, yes;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		key = context.getString(R.string.preferences_ads_key);
		yes = context.getString(R.string.preferences_ads_default_value);
		value   = preferences.getString(key, yes);
		// True only for "0"; an absent key falls back to the default string before the comparison.
		adsFlag = value.equals("0");
	}

	private static void loadDistanceUnit(Context context) {
		SharedPreferences preferences;
		String    key, distKm, distMiles, value;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		key = context.getString(R.string.preferences_distance_unit_key);

		distKm =
			context.getString(R.string.preferences_distance_unit_default_value);

		value = preferences.getString(key, distKm);

		distMiles        = "0";
		// Only "0" yields false; any other stored value, or the default, yields true.
		distanceUnitFlag = !value.equals(distMiles);
	}

	private static void loadPrayerAngles(Context context) {
		SharedPreferences preferences;
		String    key, value;

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		key = context.getString(R.string.preferences_fajr_and_isha_key);

		value = preferences.getString(
			key,
			context.getString(R.string.preferences_fajr_and_isha_default_value)
		);

		// Each setting value maps to a fixed pair of angles; unknown values fall back to the same
		// pair as "2".
		if (value.equals("0")) {
			prayerAngles = new PrayerAngles(18.0, 18.0);
		}
		else if (value.equals("1")) {
			prayerAngles = new PrayerAngles(15.0, 15.0);
		}
		else if (value.equals("2")) {
			prayerAngles = new PrayerAngles(18.0, 17.0);
		}
		else if (value.equals("3")) {
			prayerAngles = new PrayerAngles(19.5, 17.5);
		}
		else {
			prayerAngles = new PrayerAngles(18.0, 17.0);
		}
	}

	private static void saveLocations(Context             context,
	                                  ManualLocationList locations) {

		SharedPreferences sharedPreferences;
		Editor editor;

		// A serialization failure silently skips the write, leaving the previously stored list
		// unchanged.
		try {
			String s = locations.toJson().toString();

			sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(context);

			editor = sharedPreferences.edit();

			editor.putString("previousLocations", s);
			// commit writes synchronously, so a following getPreviousLocations read sees the new
			// list.
			editor.commit();
		}
		catch (JSONException e) {
		}
	}

	/**
	 * @param context
	 *
	 * @return true if the Asr preference holds its default value (Hanafi),
	 *         true by default
	 */
	public static boolean isHanafiMode(Context context) {
		// Lazily loaded and cached until onAsrChanged; a preference change is not seen until the
		// reset.
		if (asrFlag == null) {
			loadAsr(context);
		}

		return asrFlag;
	}

	/**
	 * @param context
	 *
	 * @return true if the hour format preference is set to "0"
	 */
	public static boolean use24HourFormat(Context context) {
		// Cached after the first read; call onHourFormatChanged after the preference changes.
		if (hourFormatFlag == null) {
			loadHourFormat(context);
		}

		return hourFormatFlag;
	}

	/**
	 * @param context
	 *
	 * @return false if the distance unit preference is set to "0" (miles)
	 */
	public static boolean isMetric(Context context) {
		// Cached after the first read; call onDistanceUnitChanged after the preference changes.
		if (distanceUnitFlag == null) {
			loadDistanceUnit(context);
		}

		return distanceUnitFlag;
	}

	/**
	 * @param context
	 *
	 * @return true if the ads preference is set to "0"
	 */
	public static boolean isShowAds(Context context) {
		// Cached after the first read; call onAdsChanged after the preference changes.
		if (adsFlag == null) {
			loadAds(context);
		}

		return adsFlag;
	}

	public static PrayerAngles getPrayerAngles(Context context) {
		// Cached after the first read; call onFajrAndIshaChanged after the preference changes.
		if (prayerAngles == null) {
			loadPrayerAngles(context);
		}

		return prayerAngles;
	}

	/**
	 * Reset the cached ASR flag value.
	 */
	public static void onAsrChanged() {
		asrFlag = null;
	}

	/**
	 * Reset the cached hour format flag value.
	 */
	public static void onHourFormatChanged() {
		hourFormatFlag = null;
	}

	/**
	 * Reset the cached distance unit flag value.
	 */
	public static void onDistanceUnitChanged() {
		distanceUnitFlag = null;
	}

	/**
	 * Reset the cached ADS flag value.
	 */
	public static void onAdsChanged() {
		adsFlag = null;
	}

	public static void onFajrAndIshaChanged() {
		prayerAngles = null;
	}

	/**
	 * Save a new location to the shared preferences.
	 *
	 * @param context
	 * @param location
	 */
	public static void saveLocation(Context context,
	                                Location location) {

		SharedPreferences sharedPreferences;
		Editor editor;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
			context
		);

		editor = sharedPreferences.edit();

		// Coordinates are narrowed to float, which keeps roughly seven significant digits, so
		// precision is lost.
		editor.putFloat("longitude", (float) location.getLongitude());
		editor.putFloat("latitude", (float) location.getLatitude());
		editor.putFloat("altitude", (float) location.getAltitude());
		editor.putLong("fixTime", location.getTime());

		editor.commit();
	}

	/**
	 * Get the last location saved to the shared preferences.
	 *
	 * @param context
	 */
	public static Location getLocation(Context context) {
		SharedPreferences sp;

		float longitude, latitude, altitude;
		long  fixTime;

		Location location;

		sp = PreferenceManager.getDefaultSharedPreferences(context);

		// With nothing saved, every field reads as 0, giving a location at 0, 0 with time 0.
		longitude = sp.getFloat("longitude", 0);
		latitude  = sp.getFloat("latitude", 0);
		altitude  = sp.getFloat("altitude", 0);
		fixTime   = sp.getLong("fixTime", 0);

		// Provider name is left empty because this location is rebuilt from preferences.
		location = new Location("");

		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setAltitude(altitude);
		location.setTime(fixTime);

		return location;
	}

	/**
	 * Add a new recent Location.
	 *
	 * @param context
	 * @param loc
	 */
	public static void saveManualLocation(Context        context,
	                                     ManualLocation loc) {

		// Read, append, write back: duplicates are not removed and the list has no size limit.
		ManualLocationList lst = getPreviousLocations(context);

		lst.add(loc);

		saveLocations(context, lst);
	}

	/**
	 * Get a list of recent Location.
	 *
	 * @param context
	 */
	public static ManualLocationList getPreviousLocations(Context context) {
		ManualLocationList               lst   = new ManualLocationList();
		String          s;
		SharedPreferences sharedPreferences;

		sharedPreferences =
			PreferenceManager.getDefaultSharedPreferences(context);

		s = sharedPreferences.getString("previousLocations", "");

		// When nothing is stored, the empty string fails to parse and the empty list created above
		// is returned.
		try {
			lst = ManualLocationList.parseJson(s);
		}
		catch (JSONException e) {
		}

		return lst;
	}

	public static void clearPreviousLocations(Context context) {
		saveLocations(context, new ManualLocationList());
	}

}
