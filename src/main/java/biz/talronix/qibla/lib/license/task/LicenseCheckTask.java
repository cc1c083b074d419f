package biz.talronix.qibla.lib.license.task;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import biz.talronix.android.commons.ApplicationUtil;
import biz.talronix.android.common.HttpUtils;
import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.App;
import biz.talronix.qibla.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asynchronously validates the stored license key. 
 */
public class LicenseCheckTask extends AsyncTask<Activity, Void, Void> {

    private boolean isFullVersion = false;
    
    /**
     * @param context where to get the preferences
     */
    private void showAds(Context context) {
        
        SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        editor.putString(
            context.getString(R.string.preferences_ads_key),
            context.getString(R.string.preferences_ads_default_value));
        
        editor.commit();
    }
    
    /**
     * Get a list of "structured" parameters to be sent to the server when a
     * registered user makes a request for a license key. 
     * 
     * @param licenseKey the license key
     * @param deviceID the unique buyer/device key
     * @return a list of request parameters to be sent to the server.
     */
    private List<NameValuePair> getParameters(
        String licenseKey, String deviceID) {
        
        List<NameValuePair> nameValuePairs;
        
        nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("licenseKey", licenseKey));
        nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));

        return nameValuePairs;
    }
    
    private void validateLicenseKey(
        ContextWrapper contextWrapper, String licenseKey) {
        
        // get the unique device ID
        String deviceID = ApplicationUtil.getDeviceID(contextWrapper);
        
        List<NameValuePair> parameters = getParameters(licenseKey, deviceID);
        
        this.isFullVersion = true;
        
        // The URL used to validate the license key
        String licenseValidationURL =
            contextWrapper.getString(R.string.license_validation_url);
            
        // fire off the request
        HttpResponse httpResponse =
            HttpUtils.executePost(licenseValidationURL, parameters);

        if (httpResponse != null) {
            
            // get the response as a String
            String stringResponse =
                HttpUtils.readResponseBody(httpResponse);
            
            if (stringResponse.startsWith("NOK")) {

                // license validation was not successful
                // .. better keep on asking for money!
                this.isFullVersion = false;
                
                // also delete the license key we currently own
                this.deleteLicenseKey(contextWrapper);
                
                // show the ads again
                this.showAds(contextWrapper);
            }
        } 
    }

    private String getLicenseKey(Context context) {
        
        SharedPreferences preferences = 
            PreferenceManager.getDefaultSharedPreferences(context);
        
        String key = context.getString(R.string.licenseID_key); 
        
        String defaultValue = 
            context.getString(R.string.licenseID_default_value);

        String licenseKey = preferences.getString(key, defaultValue);
        
        return licenseKey;
        
    }
    
    private void deleteLicenseKey(Context context) {
        
        SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
        
        String licenseID_key = context.getString(R.string.licenseID_key);
        String licenseID_default = 
            context.getString(R.string.licenseID_default_value);
        
        editor.putString(licenseID_key, licenseID_default);
        editor.commit();
    }
    
    @Override
    protected Void doInBackground(Activity... params) {

        Activity activity = params[0];
        
        String licenseKey = getLicenseKey(activity);
        
        if (StringUtil.isValid(licenseKey)) {
            this.validateLicenseKey(activity, licenseKey);
        }
        
        return null;
    }

    /**
     * Callback method to be invoked after completing of the asynchronous task.
     */
    @Override
    protected void onPostExecute(Void arg) {
        
        App application = App.getInstance();
        
        application.setAdsRemoved(this.isFullVersion);
    }
}
