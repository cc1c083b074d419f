/*
 * Parses a JSON license reply into a status flag and a license key; a missing or mistyped field
 * makes the constructor throw JSONException, which callers treat as an unreadable response.
 */
package biz.talronix.qibla.activation.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseResponse {

	private boolean status = false;
	private int code = 1;
	private String licenseKey = "";

	public LicenseResponse(String content) throws JSONException {

		JSONObject object = new JSONObject(content);

		status = object.getBoolean("status");
		code = object.getInt("code");
		licenseKey = object.getString("licenseKey");
	}

	public boolean getStatus() {
		return status;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

}
