/*
 * A Location that also carries a display name, which toString returns. Instances come from a
 * GeoNames search result or from the object's own JSON form. toJson and fromJson use the same five
 * keys (name, latitude, longitude, altitude, fixTime), so a stored location is restored with its
 * original values.
 */
package biz.talronix.qibla.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualLocation
extends Location {

	private String name;

	/**
	 * Stamps the current time as the fix time, so a fresh GeoNames result counts as a new fix.
	 */
	private ManualLocation(String name,
	                       double latitude,
	                       double longitude) {

		super("");

		this.name = name;

		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
	}

	public ManualLocation(String name,
	                      double latitude,
	                      double longitude,
	                      double altitude,
	                      long   fixTime) {

		this(name, latitude, longitude);

		setAltitude(altitude);
		// Replaces the time set by the chained constructor, so a restored location keeps its
		// stored fix time.
		setTime(fixTime);
	}

	@Override
	public String toString() {
		return name;
	}

	public String getCoordinatesText() {
		// Uses Java's default double text rather than CoordinateFormat, so 21.4225 and 39.826111
		// give "21.4225, 39.826111".
		return getLatitude() + ", " + getLongitude();
	}

	public JSONObject toJson()
	throws JSONException {

		JSONObject json = new JSONObject();

		json.put("name", name);
		json.put("latitude", getLatitude());
		json.put("longitude", getLongitude());
		json.put("altitude", getAltitude());
		json.put("fixTime", getTime());

		return json;
	}

	/**
	 * Needs the keys toponymName, adminName1, countryName, lat and lng, and any missing key throws
	 * JSONException. The name is joined as "place, area, country", and altitude is left at
	 * Location's default.
	 */
	public static ManualLocation fromGeonames(JSONObject json)
	throws JSONException {

		String name, country, area;
		double longitude, latitude;

		name      = json.getString("toponymName");
		country   = json.getString("countryName");
		area      = json.getString("adminName1");
		latitude  = json.getDouble("lat");
		longitude = json.getDouble("lng");

		return new ManualLocation(name + ", " + area + ", " + country, latitude, longitude);
	}

	public static ManualLocation fromJson(JSONObject json)
	throws JSONException {

		String name      = json.getString("name");
		double latitude  = json.getDouble("latitude");
		double longitude = json.getDouble("longitude");
		double altitude  = json.getDouble("altitude");
		long   fixTime   = json.getLong("fixTime");

		return new ManualLocation(
			name, latitude, longitude, altitude, fixTime
		);
	}

}
