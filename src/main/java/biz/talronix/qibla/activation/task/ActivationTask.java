/*
 * Runs license activation off the UI thread. runActivation takes an Activity plus an optional
 * activation code and pay key, and the code wins when both are valid. The chosen value goes to the
 * activation URL together with the device id, and a returned license key is saved in default
 * preferences. Progress string ids go through publishProgress to the listener. The status field,
 * written in the background, is delivered once from onPostExecute.
 */
package biz.talronix.qibla.activation.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import biz.talronix.android.common.DeviceInfo;
import biz.talronix.android.common.HttpUtils;
import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.R;
import biz.talronix.qibla.activation.model.LicenseResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ActivationTask extends AsyncTask<Object, Integer, Void> {
	
	private ActivationListener listener;
	
	// 0 activated, 1 network error, 2 unreadable response,
	// 3 activation refused, 4 nothing attempted
	private int status = 4;
	
	/**
	 * AsyncTask calls onProgressUpdate and onPostExecute on the UI thread, so both callbacks can
	 * touch views directly.
	 */
	public interface ActivationListener {
		public void onActivationProgress(Integer message);
		public void onActivationResult(int status);
	}
	
	public ActivationTask(ActivationListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Object... params) {
		return runActivation(params);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		reportResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}
	
	protected void reportProgress(Integer... values) {
		// Only the first value is passed on; each publishProgress call in this task sends a single
		// string id.
		this.listener.onActivationProgress(values[0]);
	}
	
	protected void reportResult(Void result) {
		// The Void result carries nothing, so the outcome comes from the status field set during
		// doInBackground.
		this.listener.onActivationResult(status);
	}
	
	private List<NameValuePair> buildActivationParams(
		String code, String deviceId) {
		
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		
		result.add(new BasicNameValuePair("activationCode", code));
		result.add(new BasicNameValuePair("deviceID", deviceId));
		
		return result;
	}
	
	
	private List<NameValuePair> buildPayKeyParams(String payKey, 
		String deviceId) {
		
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		
		result.add(new BasicNameValuePair("payKey", payKey));
		result.add(new BasicNameValuePair("deviceID", deviceId));
		
		return result;
	}
	
	/**
	 * A null or empty key is not stored, yet performActivation still sets status 0 for a positive
	 * reply; for example, key "" returns here and leaves the preference untouched.
	 */
	private void saveLicenseId(Activity activity, String key) {
		
		if(key == null || key.length() <= 0) {
			return;
		}
		
		//save valid code and return
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(activity)
			.edit();

		prefs.putString(activity.getString(R.string.licenseID_key), key);

		prefs.commit();
	}
	
	
	private void performActivation(Activity activity, 
		List<NameValuePair> params) {
		
		HttpResponse response;
		String responseString;
		String key;
		
		// Announced before the blocking POST so the dialog shows activity while the request waits.
		publishProgress(R.string.ConnectingToServer);

		response = HttpUtils.executePost(
			activity.getString(R.string.license_activation_url), 
			params);
		
		// A null response counts as a network error (1). Once the body is read, JSON that fails to
		// parse gives 2, and a false status field gives 3.
		if(response != null) {
			publishProgress(R.string.ProcessingResponse);
			responseString = HttpUtils.readResponseBody(response);
			
			try {
				LicenseResponse lr = new LicenseResponse(responseString);
			
				if(lr.getStatus()) {
					key = lr.getLicenseKey();
					saveLicenseId(activity, key);
					status = 0;
				} 
				else {
					status = 3;
				}
			}
			catch (JSONException e) {
				status = 2;
			}
		}
		else {
			status = 1;
		}
	}
	
	private void activateByCode(Activity activity, String code){
		
		String deviceId;
		
		deviceId = DeviceInfo.getDeviceId(activity);
		List<NameValuePair> params = buildActivationParams(code, deviceId);
		
		performActivation(activity, params);
	}
	
	private void activateByPayKey(Activity activity, String payKey){
		
		String deviceId;
		
		deviceId = DeviceInfo.getDeviceId(activity);
		List<NameValuePair> params = buildPayKeyParams(payKey, deviceId);
		
		performActivation(activity, params);
	}

	protected Void runActivation(Object... params) {
		
		Activity activity;
		String activationCode = null;
		String payKey = null;
		
		activity = (Activity)params[0];
		// Argument layout is [0] Activity, [1] activation code, [2] pay key, and missing trailing
		// entries stay null. For example, execute(activity) alone leaves both null, nothing is
		// sent and status stays 4.
		if(params.length > 1) {
			activationCode = (String) params[1];
			if(params.length > 2) {
				payKey = (String) params[2];
			}
		}
		
		// The pay key is used only when the code fails StringUtil.isValid, so a valid code always
		// takes precedence.
		if(StringUtil.isValid(activationCode)) {
			activateByCode(activity, activationCode);
		}
		else if(StringUtil.isValid(payKey)) {
			activateByPayKey(activity, payKey);
		}
		
		return null;
	}
	
}
