package biz.talronix.qibla.lib.license.task;

import android.app.Activity;
import android.os.AsyncTask;

import biz.talronix.android.common.HttpUtils;
import biz.talronix.qibla.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asynchronously requests the server to generate a license key, retrying
 * until the server answers successfully.
 */
public class GenerateKeyTask extends AsyncTask<Object, Void, Void> {

    private Callback callback;
  
    /**
     * This interface defines the callback mechanism to update the activity.
     */
    public interface Callback {
                
        /**
         * Indicates that the key generation is done. 
         */
        public void onKeyGenerated();
    }
    
    /**
     * The constructor for a GenerateKeyTask.
     */
    public GenerateKeyTask(Callback callback){
        
        this.callback = callback;
    }

    /**
     * Get a list of "structured" parameters to be sent to the server when the
     * user pays via PayPal.
     * 
     * @return a list of request parameters to be sent to the server.
     */
    private List<NameValuePair> getParameters(String payKey) {
        
        List<NameValuePair> nameValuePairs;
        
        nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("payKey", payKey));

        return nameValuePairs;
    }

    private boolean isResponseOK(HttpResponse response) {
        
        boolean result = false;
        
        if (response != null) {
            
            StatusLine statusLine= response.getStatusLine();
            
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                result = true;
            }
        }
        
        return result;
    }
    
    private void generateKey(Activity activity, String payKey) {
        
        // get the parameters to be sent to the server
        List<NameValuePair> parameters = getParameters(payKey);

        // The URL which we call to generate the license key
        String licenseGenerationURL =
            activity.getString(R.string.license_generation_url);
        
        HttpResponse httpResponse = null;
        
        do {
            httpResponse = 
                HttpUtils.executePost(
                    licenseGenerationURL, parameters);
            
        } while ( ! isResponseOK(httpResponse));
        
        
    }
    
    @Override
    protected Void doInBackground(Object... params) {

        Activity activity = (Activity) params[0];
        String   payKey   = (String) params[1]; 

        
        this.generateKey(activity, payKey);
        
        return null;
    }
    
    /**
     * Callback method to be invoked after completing of the asynchronous task.
     */
    @Override
    protected void onPostExecute(Void arg) {
        
        callback.onKeyGenerated();
    }
}
