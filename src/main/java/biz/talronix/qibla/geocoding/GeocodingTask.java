/*
 * Searches for places by name. It shows dialog id 10, then posts the first execute argument as
 * "name" to the search URL in the background. The reply is parsed with
 * ManualLocationList.parseGeonames, the dialog is dismissed and the list is passed to
 * LocationSelection.onLocationsLoaded. A network failure and unparseable JSON both produce null,
 * so onLocationsLoaded receives null in those cases.
 */
package biz.talronix.qibla.geocoding;

import android.os.AsyncTask;

import biz.talronix.android.common.DialogHelper;
import biz.talronix.android.common.HttpUtils;
import biz.talronix.qibla.LocationSelection;
import biz.talronix.qibla.R;
import biz.talronix.qibla.location.ManualLocationList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class GeocodingTask extends
		AsyncTask<String, Void, ManualLocationList> {

	private LocationSelection activity;

	public GeocodingTask(LocationSelection activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DialogHelper.show(activity, 10);
	}

	@Override
	protected ManualLocationList doInBackground(String... params) {
		return searchLocations(params);
	}

	@Override
	protected void onPostExecute(ManualLocationList result) {
		applyResult(result);
	}

	protected ManualLocationList searchLocations(String... params) {

		ManualLocationList result = null;
		List<NameValuePair> nvps;
		String responseString;
		HttpResponse response;

		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("name", params[0]));

		response = HttpUtils.executePost(activity.getString(R.string.url_search_location), nvps);

		// A null response skips parsing entirely, leaving result at its initial null.
		if (response != null) {
			responseString = HttpUtils.readResponseBody(response);
			try {
				result = ManualLocationList.parseGeonames(responseString);
			} catch (JSONException e) {
				// result stays null
			}
		}

		return result;
	}

	protected void applyResult(ManualLocationList result) {
		super.onPostExecute(result);
		// The dialog is closed whatever the outcome, including a null result, before the activity
		// gets the list.
		DialogHelper.dismiss(activity, 10);
		activity.onLocationsLoaded(result);
	}

}
