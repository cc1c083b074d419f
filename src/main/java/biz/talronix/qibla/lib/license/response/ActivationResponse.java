package biz.talronix.qibla.lib.license.response;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationResponse {

    /**
     * Status code definitions for this type of response
     */
    public class Code {
        public static final int OK                      = 0;
        public static final int UNKNOWN                 = 1;
        public static final int INVALID_INPUT_PARAMETERS= 2;
        public static final int INVALID_ACTIVATION_CODE = 3;
        public static final int ALL_DEVICES_REGISTERED  = 4;
    }

    // by default the activation was not successful ..
    private boolean status     = false;

    /**
     * Holds the status code of the server response.
     * Possible values are {@link Code#OK}, {@link Code#UNKNOWN},
     * {@link Code#INVALID_INPUT_PARAMETERS},
     * {@link Code#INVALID_ACTIVATION_CODE} and
     * {@link Code#ALL_DEVICES_REGISTERED}.
     */
    private int code = Code.UNKNOWN;

    private String licenseKey   = "";
    
    public ActivationResponse(String response) throws JSONException {
    
        // create the JSON object for our response
        JSONObject object = new JSONObject(response);
            
        // parse the response
        status     = object.getBoolean("status");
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
