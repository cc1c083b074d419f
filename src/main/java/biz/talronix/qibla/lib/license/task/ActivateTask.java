package biz.talronix.qibla.lib.license.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import biz.talronix.android.commons.ApplicationUtil;
import biz.talronix.android.common.HttpUtils;
import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.R;
import biz.talronix.qibla.lib.license.response.ActivationResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Asynchronously activates a license using an activation code or a pay key.
 */
public class ActivateTask extends AsyncTask<Object, Integer, Void> {

    /**
     * Activation was successful.
     */
    public static final int OK                       = 0;
    /**
     * Error when connection to the server.
     */
    public static final int ERROR_CONNECTING_TO_SERVER    = 1;
    /**
     * Invalid server response.
     */
    public static final int INVALID_SERVER_RESPONSE      = 2;
    /**
     * Invalid activation code.
     */
    public static final int INVALID_ACTIVATION_CODE      = 3;
    /**
     * Invalid activation code input.
     */
    public static final int INVALID_ACTIVATION_CODE_INPUT = 4;
    
    /** Interface to get called by this task to display its progress. */
    private Callback callback;

    /** Activation result. */
    private int activationResult = INVALID_ACTIVATION_CODE_INPUT;
  
    /**
     * This interface defines the callback mechanism to update the activity.
     */
    public interface Callback {
        
        /**
         * Update method to indicate the activation progress.
         * @param messageID a message id.
         */
        public void onProgressUpdate(Integer messageID);
        
        /**
         * Indicates that the activation is done. 
         * 
         * @see ActivateTask#OK
         * @param code a status code
         */
        public void onActivationDone(int code);
    }
    
    /**
     * The constructor for an ActivateTask.
     */
    public ActivateTask(Callback callback){
        
        this.callback = callback;
    }

    /**
     * Get a list of "structured" parameters to be sent to the server when the
     * user pays via PayPal.
     * 
     * @param payKey
     *            the pay key returned by PayPal in case the transaction was
     *            successful.
     * @param deviceID
     *            the unique device id
     * @return a list of request parameters to be sent to the server.
     */
    private List<NameValuePair> getPayKeyParameters(
        String payKey, String deviceID) {
        
        List<NameValuePair> nameValuePairs;
        
        nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("payKey", payKey));
        nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));

        return nameValuePairs;
    }
    
    private List<NameValuePair> getCodeParameters(
        String activationCode, String deviceID) {
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(
            new BasicNameValuePair("activationCode", activationCode));
        
        nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));

        return nameValuePairs;
    }

    /**
     * Save the received license key.
     * @param activity     Context to use for the preferences
     * @param licenseKey The license key to be saved.
     */
    private void saveLicenseKey(Activity activity, String licenseKey) {
        
        if (licenseKey == null || licenseKey.length() <= 0) {
            return;
        }
        
        SharedPreferences defaultSharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(activity);
        
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        
        String licenseID_key = activity.getString(R.string.licenseID_key);
        
        editor.putString(licenseID_key, licenseKey);
        editor.commit();
    }
    
    private void activate(Activity activity, List<NameValuePair> parameters) {

        // publish progress information
        this.publishProgress(R.string.ConnectingToServer);

        // The URL which we call to make the activation request
        String activationURL =
            activity.getString(R.string.license_activation_url);

        HttpResponse httpResponse =
            HttpUtils.executePost(activationURL, parameters);

        if (httpResponse == null) {
            
            activationResult = ERROR_CONNECTING_TO_SERVER;
            return;
        }
        
        // publish progress info
        this.publishProgress(R.string.ProcessingResponse);

        // get the response as a String
        String stringResponse = HttpUtils.readResponseBody(httpResponse);
        
        // try to process the JSON response
        try {

            ActivationResponse jsonResponse =
                new ActivationResponse(stringResponse);

            if (jsonResponse.getStatus()) {
                // status was ok
                // so save the received license key
                this.saveLicenseKey(
                    activity, jsonResponse.getLicenseKey());
                
                activationResult = OK;
                
            } else {
                // something failed on the server side
                activationResult = INVALID_ACTIVATION_CODE;
            }

        } catch (JSONException e) {
            // we got an invalid response from the server
            activationResult = INVALID_SERVER_RESPONSE;
        }
    }
    
    private void activateWithPayKey(Activity activity, String payKey) {

        String deviceID = ApplicationUtil.getDeviceID(activity);
        
        List<NameValuePair> parameters = getPayKeyParameters(payKey, deviceID);
        
        activate(activity, parameters);
    }
    
    private void activateWithCode(Activity activity, String activationCode) {
        
        String deviceID = ApplicationUtil.getDeviceID(activity);
        
        List<NameValuePair> parameters = 
            getCodeParameters(activationCode, deviceID);
        
        this.activate(activity, parameters);
    }
    
    @Override
    protected Void doInBackground(Object... params) {

        Activity activity = (Activity) params[0];
        
        String activationCode = null;
        String payKey         = null;
        
        if (params.length > 1) {
        
            activationCode = (String) params[1];
            
            if (params.length > 2) {
                payKey = (String) params[2];
            }
        }

        if (StringUtil.isValid(activationCode)) {
            
            this.activateWithCode(activity, activationCode);
        
        } else if (StringUtil.isValid(payKey)) {
            			
            this.activateWithPayKey(activity, payKey);
        }
        
        return null;
    }
    
    /**
     * Callback method to be invoked while processing a task.
     * @param values an integer value specifying the progress message to be
     * 				 displayed on a progress dialog.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgressUpdate(values[0]);
    }

    /**
     * Callback method to be invoked after completing of the asynchronous task.
     */
    @Override
    protected void onPostExecute(Void arg) {
        callback.onActivationDone(activationResult);
    }
}
