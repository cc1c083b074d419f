/*
 * Asks the license generation URL to create a license for a pay key, then tells the listener when
 * that is done. runGeneration expects an Activity and the pay key as the first two execute
 * arguments. requestLicense reposts the same parameters until a reply with HTTP status 200
 * arrives, so onLicenseGenerated is reached only after such a reply.
 */
package biz.talronix.qibla.activation.task;

import android.app.Activity;
import android.os.AsyncTask;

import biz.talronix.android.common.HttpUtils;
import biz.talronix.qibla.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LicenseGenerationTask extends AsyncTask<Object, Void, Void> {

	public interface GenerationListener {
		public void onLicenseGenerated();
	}

	private GenerationListener listener;

	@Override
	protected Void doInBackground(Object... params) {
		return runGeneration(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		notifyDone(result);
	}

	private List<NameValuePair> buildPayParams(String payKey) {

		List<NameValuePair> result = new ArrayList<NameValuePair>();

		result.add(new BasicNameValuePair("payKey", payKey));

		return result;
	}

	private boolean isSuccessful(HttpResponse response) {
		return ((response != null) && (response.getStatusLine().getStatusCode() == 200));
	}

	private void requestLicense(Activity activity, String payKey) {

		HttpResponse response = null;
		List<NameValuePair> params;
		String url;

		params = buildPayParams(payKey);
		url = activity.getString(R.string.license_generation_url);

		// response starts as null, so the loop runs at least once. A null response or any status
		// other than 200 repeats the POST at once, with no delay or attempt limit, until the
		// server answers 200.
		while (!isSuccessful(response)) {
			response = HttpUtils.executePost(url, params);
		}
	}

	public LicenseGenerationTask(GenerationListener listener) {
		this.listener = listener;
	}

	protected Void runGeneration(Object... params) {

		Activity activity;
		String payKey;

		activity = (Activity) params[0];
		payKey = (String) params[1];

		requestLicense(activity, payKey);

		return null;
	}

	protected void notifyDone(Void result) {
		this.listener.onLicenseGenerated();
	}

}
