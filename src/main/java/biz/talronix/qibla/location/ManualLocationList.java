/*
 * A list of ManualLocation that is filled either from a GeoNames response or from a JSON array
 * written earlier by its own toJson. It also turns its entries into name and coordinates maps for
 * a two-column display, whose keys getDisplayKeys returns. Entries keep insertion order in both
 * the JSON output and the display list.
 */
package biz.talronix.qibla.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManualLocationList
extends ArrayList<ManualLocation> {

	/**
	 * A malformed element throws JSONException partway through, and the elements before it stay
	 * added.
	 */
	private void addGeonames(JSONArray array)
	throws JSONException {

		JSONObject       objectAtIndex;
		ManualLocation loc;

		for (int i = 0; i < array.length(); i++) {
			objectAtIndex = array.getJSONObject(i);

			loc = ManualLocation.fromGeonames(objectAtIndex);

			add(loc);
		}
	}

	private void addJsonLocations(JSONArray array)
	throws JSONException {

		JSONObject       objectAtIndex;
		ManualLocation loc;

		for (int i = 0; i < array.length(); i++) {
			objectAtIndex = array.getJSONObject(i);

			loc = ManualLocation.fromJson(objectAtIndex);

			add(loc);
		}
	}

	/**
	 * The response must be a JSON object with a "geonames" array. An empty array gives an empty
	 * list, and a missing key throws JSONException.
	 */
	public static ManualLocationList parseGeonames(String response)
	throws JSONException {

		JSONObject          jsonObject;
		ManualLocationList  arrayList;
		JSONArray           jsonArray;

		jsonObject = new JSONObject(response);
		jsonArray  = jsonObject.getJSONArray("geonames");
		arrayList  = new ManualLocationList();

		arrayList.addGeonames(jsonArray);

		return arrayList;
	}

	/**
	 * The text must be a JSON array of objects in ManualLocation.toJson form. Any other text
	 * throws JSONException.
	 */
	public static ManualLocationList parseJson(String json)
	throws JSONException {

		JSONArray          jsonArray;
		ManualLocationList arrayList;

		jsonArray = new JSONArray(json);
		arrayList = new ManualLocationList();

		arrayList.addJsonLocations(jsonArray);

		return arrayList;
	}

	/**
	 * Writes the entries in list order, in the array form that parseJson reads back.
	 */
	public JSONArray toJson()
	throws JSONException {

		JSONArray json = new JSONArray();

		for (ManualLocation location : this) {
			json.put(location.toJson());
		}

		return json;
	}

	/**
	 * Each map uses the keys "name" and "coordinates", which must stay equal to those in
	 * getDisplayKeys so both columns bind.
	 */
	public List<Map<String, String>> toDisplayList() {

		List<Map<String, String>> locationItems;
		Map<String, String>       locationItem;

		locationItems = new ArrayList<Map<String, String>>();

		for (ManualLocation location : this) {
			locationItem = new HashMap<String, String>();

			locationItem.put("name", location.toString());
			locationItem.put("coordinates", location.getCoordinatesText());
			locationItems.add(locationItem);
		}

		return locationItems;
	}

	public String[] getDisplayKeys() {
		return new String[] {"name", "coordinates"};
	}

}
