/*
 * Looks up the altitude for a chosen location. Before it starts, dialog id 11 is shown. In the
 * background, the location's latitude and longitude are posted to the altitude URL, and a numeric
 * reply becomes the location's altitude. Afterwards the dialog is dismissed and the same location
 * object goes to LocationSelection.onLocationSelected. The location is always returned, so a
 * failed lookup still completes the selection with its earlier altitude.
 */
package biz.talronix.qibla.geocoding;

import android.os.AsyncTask;

import biz.talronix.android.common.DialogHelper;
import biz.talronix.android.common.HttpUtils;
import biz.talronix.qibla.LocationSelection;
import biz.talronix.qibla.R;
import biz.talronix.qibla.location.ManualLocation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AltitudeTask extends
		AsyncTask<ManualLocation, Void, ManualLocation> {

	private LocationSelection activity;

	public AltitudeTask(LocationSelection activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		DialogHelper.show(activity, 11);
	}

	@Override
	protected ManualLocation doInBackground(ManualLocation... params) {
		return fetchAltitude(params);
	}

	@Override
	protected void onPostExecute(ManualLocation result) {
		applyAltitude(result);
	}

	protected ManualLocation fetchAltitude(ManualLocation... params) {

		HttpResponse response;
		double lat;
		double lng;
		String responseString;
		List<NameValuePair> nvps;

		lat = params[0].getLatitude();
		lng = params[0].getLongitude();

		nvps = new ArrayList<NameValuePair>();
		// String concatenation uses Double.toString, so 21.4225 becomes "21.4225", while very
		// small values such as 0.0001 become "1.0E-4".
		nvps.add(new BasicNameValuePair("lat", lat + ""));
		nvps.add(new BasicNameValuePair("lng", lng + ""));

		response = HttpUtils.executePost(activity
				.getString(R.string.url_get_altitude), nvps);

		if (response != null) {
			// Trimming drops surrounding whitespace, so a body like "277.0\n" still parses as
			// 277.0.
			responseString = HttpUtils.readResponseBody(response).trim();
			try {
				params[0].setAltitude(Double.valueOf(responseString));
			} catch (NumberFormatException e) {
				// an answer that is no number, such as an error page, leaves the altitude as it was
			}
		}

		return params[0];
	}

	protected void applyAltitude(ManualLocation result) {
		super.onPostExecute(result);
		// The dialog is dismissed before the callback, so the next screen step does not start with
		// the progress dialog still open.
		DialogHelper.dismiss(activity, 11);
		activity.onLocationSelected(result);
	}

}
