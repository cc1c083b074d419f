package biz.talronix.android.lib.aaau.task;

import android.os.AsyncTask;

import biz.talronix.android.common.DeviceInfo;
import biz.talronix.android.common.StreamUtils;
import biz.talronix.android.lib.aaau.model.VersionInfo;
import biz.talronix.android.lib.aaau.services.CheckUpdateService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Reusable utility class that checks a remote server for updates related to
 * the host package.
 */
public class UpdateCheckTask extends AsyncTask {
	
	/**
	 * {@link Service} that started this {@link UpdateCheckTask}, so that the
	 * class will know when the check has completed.
	 */
	private CheckUpdateService service;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return checkForUpdate((String[]) params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((VersionInfo) result);
	}

	/**
	 * Creates and executes a HTTP GET request.
	 * 
	 * @param url
	 * @return {@link HttpResponse} or null
	 */
	private HttpResponse fetchUrl(String url) {
		HttpResponse response;
		
		final HttpClient client = new DefaultHttpClient();
		final HttpGet get = new HttpGet(url);
		try {
			response = client.execute(get);
		} catch (Exception e) {
			response = null;
		}
		
		return response;
	}

	/**
	 * Parses a list of version numbers.
	 * 
	 * @param lines
	 *            List of version lines: package-name,
	 *            download-URL,
	 *            version-number,
	 *            max-SDK,
	 *            min-SDK
	 * @return Array of VersionInfo objects.
	 */
	private VersionInfo[] parseVersions(String[] lines) {
		final List<VersionInfo> versions = new ArrayList<VersionInfo>();
		
		VersionInfo info;
		for (String line : lines) {
			String parts[] = line.split(","); //$NON-NLS-1$
			if (parts.length >= 4) {
				info = new VersionInfo(parts[0], parts[1], parts[2], parts[3]);
				if (parts.length == 5) {
					info.setMinSdk(parts[4]);
				}
				versions.add(info);
			}
		}
		
		return versions.toArray(new VersionInfo[0]);
	}

	/**
	 * Attempts to parse a HttpResponse into an array of VersionInfo objects.
	 * 
	 * @param response
	 *            {@link HttpResponse} downloaded from the update server.
	 * @return {@link VersionInfo} array, or the empty array.
	 */
	private VersionInfo[] parseResponse(HttpResponse response) {
		VersionInfo[] returnVersions = new VersionInfo[0];

		final HttpEntity entity = response.getEntity();
		if (entity != null) {
			try {
				final InputStream stream = entity.getContent();
				final String data = StreamUtils.readStream(stream);
				returnVersions = parseVersions(data.split("\n")); //$NON-NLS-1$
				stream.close();
			} catch (Exception e) {
				// no action required, empty array is returned
			}
		}
		
		return returnVersions;
	}

	/**
	 * @return
	 *            The service's package name.
	 */
	private String getPackageName() {
		return service.getPackageName();
	}

	/**
	 * @return
	 *            The service's version code.
	 */
	private int getCurrentVersionCode() {
		return DeviceInfo.getVersionCode(service);
	}

	/**
	 * @return
	 *            SDK version of this device.
	 */
	private int getSdkVersion() {
		return DeviceInfo.getSdkInt(service);
	}
	
	/**
	 * Attempts to locate an update using version info parsed from the
	 * remote update server.
	 * 
	 * @param versions
	 * @return The first compatible newer version, or null.
	 */
	private VersionInfo findMatchingVersion(VersionInfo versions[]) {
		VersionInfo version = null;
		
		for (int i = 0; i < versions.length; i++) {
			if ((versions[i] != null)
				&& (versions[i].getPackageName().equals(getPackageName()))
				&& (versions[i].getVersionCode() > getCurrentVersionCode())
				&& (versions[i].getMinSdk() <= getSdkVersion())
				&& (versions[i].getMaxSdk() >= getSdkVersion())) {
				
				version = versions[i];
				break;
			}
		}
		
		return version;
	}

	/**
	 * @param service
	 *            Host {@link CheckUpdateService}.
	 */
	public UpdateCheckTask(CheckUpdateService service) {
		super();
		
		this.service = service;
	}

	/**
	 * @param params
	 *            Array with one {@link String} object, the Url to the version
	 *            manifest file.
	 * @return {@link VersionInfo} or null.
	 */
	protected VersionInfo checkForUpdate(String... params) {
		VersionInfo versionInfo;

		final String url = params[0];
		if (url != null) {
			final HttpResponse response = fetchUrl(url);
			if (response != null) {
				final VersionInfo[] versions = parseResponse(response);
				versionInfo = findMatchingVersion(versions);
			} else {
				versionInfo = null;
			}
		} else {
			versionInfo = null;
		}
		
		return versionInfo;
	}
	
	/**
	 * Delivers an update's VersionInfo to the caller.
	 * 
	 * @param versionInfo
	 *            {@link VersionInfo} or null if no update was found.
	 */
	protected void deliverResult(VersionInfo versionInfo) {
		service.onUpdateChecked(versionInfo);
	}

}
