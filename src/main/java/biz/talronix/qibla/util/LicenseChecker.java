/*
 * Asks a remote server on a background thread whether this package and device are licensed, and
 * keeps a positive answer in one process-wide flag. validate builds the device ID, posts it as a
 * form, reads the reply body as text and sets the flag on an "OK" prefix. isFullVersion only reads
 * that flag. It therefore stays false until a thread finishes with a positive reply, and a failure
 * leaves it unchanged.
 */
package biz.talronix.qibla.util;

import android.content.ContextWrapper;

import biz.talronix.android.common.StreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Enables the full version of the application once the license server
 * validates the device. The server receives <tt>packageName</tt> and
 * <tt>deviceID</tt> and answers with a string starting with <tt>"OK"</tt>
 * when the device is licensed.
 */
public class LicenseChecker {

	private static final String URI = "http://licenses.example/license/validateDevice";

	/**
	 * Starts false and is only ever set to true in this class, never back to false.
	 */
	private boolean isFullVersion = false;

	/**
	 * The instance is created on first access to this holder class, and class loading makes that
	 * happen once.
	 */
	private static class SingletonHolder {
		private static final LicenseChecker INSTANCE = new LicenseChecker();
	}

	private LicenseChecker() {
		// make this class effectively un-instantiable from other classes
	}

	/**
	 * Any failure while building or sending the request, network errors included, yields null
	 * instead of an exception.
	 */
	private static HttpResponse getHttpResponse(String packageName,
			String deviceID) {
		List<NameValuePair> nameValuePairs = null;
		HttpClient httpclient = null;
		HttpResponse response = null;
		HttpPost httppost = null;

		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(URI);

		try {
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("packageName",
					packageName));
			nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			response = httpclient.execute(httppost);
		} catch (Exception e) {
			response = null;
		}

		return response;
	}

	/**
	 * The response must be non-null. A missing body or a read failure gives an empty string, which
	 * then fails the "OK" check.
	 */
	private static String getResponse(HttpResponse response) {
		HttpEntity entity = null;

		String responseString = "";

		entity = response.getEntity();

		if (entity != null) {
			try {
				InputStream in = entity.getContent();
				responseString = StreamUtils.readStream(in);
				in.close();
			} catch (Exception e) {
				responseString = "";
			}
		}

		return responseString;
	}

	public static boolean isFullVersion() {
		return SingletonHolder.INSTANCE.isFullVersion;
	}

	public static void validate(final ContextWrapper context) {
		// The work runs on a new thread so the caller does not block on network I/O, and validate
		// returns before the answer arrives.
		new Thread() {

			@Override
			public void run() {

				String packageName = context.getPackageName();
				String deviceID = ApplicationUtil.getDeviceID(context);
				HttpResponse response = getHttpResponse(packageName, deviceID);

				if (response != null) {
					String status = getResponse(response);

					// Example: "OK licensed" unlocks; "ok" or " OK" do not, since the prefix match
					// is exact and case-sensitive.
					if (status.startsWith("OK")) {
						SingletonHolder.INSTANCE.isFullVersion = true;
					}

				}

			}
		}.start();
	}

}
