/*
 * Checks for an app update off the UI thread and reports the outcome to a CheckUpdateService on
 * the UI thread. The first parameter is fetched as a URL, and its body is parsed into a
 * VersionInfo from comma-separated lines of four fields, where the last well-formed line wins. The
 * result is passed on only when its package name equals the service's and its version code is
 * above the installed one; in every other case the service receives null. Exceptions from the
 * request and from reading the body are swallowed and end the check early.
 */
package biz.talronix.android.lib.aaau.tasks;

import android.os.AsyncTask;

import biz.talronix.android.commons.ApplicationUtil;
import biz.talronix.android.commons.StringUtil;
import biz.talronix.android.lib.aaau.data.VersionInfo;
import biz.talronix.android.lib.aaau.services.CheckUpdateService;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckUpdateTask
extends AsyncTask<String, Void, VersionInfo> {

	/**
	 * A line must split into exactly this many comma-separated fields, or it is skipped.
	 */
	private static final int DATA_LENGTH = 4;

	/**
	 * Field positions within a line: package name, download URL, version code, file size.
	 */
	private static final int INDEX_PACKAGE_NAME = 0;

	private static final int INDEX_DOWNLOAD_URL = 1;

	private static final int INDEX_VERSION_CODE = 2;

	private static final int INDEX_FILE_SIZE    = 3;

	/**
	 * Supplies the package name and the context for the installed version lookup, and receives the
	 * final result.
	 */
	private CheckUpdateService service;

	private HttpResponse getHttpResponse(String url) {

		HttpResponse response = null;

		HttpClient client   = new DefaultHttpClient();
		HttpGet    httpGet  = new HttpGet(url);
		try {
			// Any failure leaves response null, which doInBackground checks before parsing.
			response = client.execute(httpGet);
		}
		catch (Exception e) {/* ignore */}

		return response;
	}

	private VersionInfo getVersionInfo(HttpResponse response) {

		VersionInfo info = null;

		HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				InputStream is = entity.getContent();

				String data = StringUtil.getString(is);

				// For example "pkg,url,12,3456" gives four fields and builds an entry, while
				// "pkg,url,12" is skipped; a later valid line replaces an earlier one.
				for (String line : data.split("\n")) {

					String[] tmp = line.split(",");
					if (tmp.length != DATA_LENGTH) {
						continue;
					}

					info = new VersionInfo(
									tmp[INDEX_PACKAGE_NAME],
									tmp[INDEX_DOWNLOAD_URL],
									tmp[INDEX_VERSION_CODE],
									tmp[INDEX_FILE_SIZE]
					);
				}
				// Not reached if reading or parsing throws, in which case info keeps whatever the
				// last parsed line gave.
				is.close();
			}
			catch (Exception e) {/* ignore */}
		}

		return info;
	}

	private String getPackageName() {
		return this.service.getPackageName();
	}

	private int getVersionCode() {
		return ApplicationUtil.getVersionCode(this.service);
	}

	public CheckUpdateTask(CheckUpdateService service) {
		this.service = service;
	}

	@Override
	protected VersionInfo doInBackground(String... params) {

		VersionInfo result = null;

		// A null URL skips the request and yields a null result.
		if (params[0] != null) {
			HttpResponse response = getHttpResponse(params[0]);
			if (response != null) {
				VersionInfo info = getVersionInfo(response);

				if (info != null) {

					String packageName = getPackageName();

					if (info.getPackageName().equals(packageName)) {

						int code = getVersionCode();

						// For example a server code of 12 against an installed 11 reports the
						// update, while an equal 12 yields null.
						if (info.getVersionCode() > code) {
							result = info;
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(VersionInfo result) {
		// Runs on the UI thread; null covers both no update and a failed check.
		this.service.onCheckUpdateResult(result);
	}
}
