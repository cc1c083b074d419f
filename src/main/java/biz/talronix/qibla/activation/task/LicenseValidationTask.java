/*
 * Checks the license key saved in default preferences against the validation URL in the
 * background. Then, on the UI thread, it sets App's ads-removed flag from the result. Only a reply
 * starting with "NOK" revokes the license. That clears the stored key, resets the ads preference
 * to its default and leaves valid false. A failed request or any other reply keeps valid true,
 * while no usable stored key leaves it false.
 */
package biz.talronix.qibla.activation.task;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import biz.talronix.android.common.DeviceInfo;
import biz.talronix.android.common.HttpUtils;
import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.App;
import biz.talronix.qibla.R;
import biz.talronix.qibla.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LicenseValidationTask extends AsyncTask<Activity, Void, Void> {

	/**
	 * Written in doInBackground and read in onPostExecute; it starts false, so if no valid key is
	 * stored the ads are not removed.
	 */
	private boolean valid = false;

	@Override
	protected Void doInBackground(Activity... params) {
		return checkStoredLicense(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		applyValidation(result);
	}

	private void resetAdsPreference(Context context) {

		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context)
				.edit();

		prefs.putString(
				context.getString(R.string.preferences_ads_key),
				context.getString(R.string.preferences_ads_default_value));

		prefs.commit();
		AppSettings.onAdsChanged();
	}

	private List<NameValuePair> buildValidationParams(String licenseId,
			String deviceId) {

		List<NameValuePair> result = new ArrayList<NameValuePair>();

		result.add(new BasicNameValuePair("licenseKey", licenseId));
		result.add(new BasicNameValuePair("deviceID", deviceId));

		return result;
	}

	private void validateLicense(ContextWrapper activity, String licenseId) {

		List<NameValuePair> params;
		HttpResponse response;
		String responseString;
		String deviceId;

		deviceId = DeviceInfo.getDeviceId(activity);
		params = buildValidationParams(licenseId, deviceId);

		// Set before the request so a null response keeps the license; for example, a saved key
		// checked while offline still removes ads.
		valid = true;

		response = HttpUtils.executePost(
				activity.getString(R.string.license_validation_url), params);

		if (response != null) {
			responseString = HttpUtils.readResponseBody(response);

			// Only the prefix is tested: a body of "NOK" or "NOK: expired" revokes, while "OK" or
			// any other text keeps the license.
			if (responseString.startsWith("NOK")) {
				valid = false;
				clearLicenseId(activity);
				resetAdsPreference(activity);
			}
		}
	}

	/**
	 * Returns the licenseID default value when nothing is stored; checkStoredLicense uses
	 * StringUtil.isValid to decide whether that counts as a key.
	 */
	private String loadLicenseId(Context activity) {

		// read valid code
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String code = prefs.getString(
				activity.getString(R.string.licenseID_key),
				activity.getString(R.string.licenseID_default_value));

		return code;
	}

	private void clearLicenseId(Context activity) {

		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity)
				.edit();

		// The default value is written instead of removing the entry, so later reads behave as if
		// no key had ever been saved.
		prefs.putString(activity.getString(R.string.licenseID_key),
				activity.getString(R.string.licenseID_default_value));

		prefs.commit();
	}

	protected Void checkStoredLicense(Activity... params) {

		Activity activity;
		String licenseId;

		activity = params[0];

		licenseId = loadLicenseId(activity);
		if (StringUtil.isValid(licenseId)) {
			validateLicense(activity, licenseId);
		}

		return null;
	}

	protected void applyValidation(Void result) {
		App.getInstance().setAdsRemoved(valid);
	}

}
