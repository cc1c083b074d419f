/*
 * Base activity that receives ActivateTask callbacks and turns them into UI. Progress messages go
 * to progressDialog while it is showing. The final status updates the App ads flag, closes
 * progressDialog, and then shows a matching dialog or finishes. A successful activation also
 * writes "1" under the ads preference key.
 */
package biz.talronix.qibla.lib.license;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import biz.talronix.android.common.NetworkErrorDialog;
import biz.talronix.qibla.App;
import biz.talronix.qibla.R;
import biz.talronix.qibla.dialog.DialogCode;
import biz.talronix.qibla.lib.license.task.ActivateTask;

public class ActivateTaskListener extends Activity
                                  implements ActivateTask.Callback {

	
	/**
	 * Both callbacks check it for null and showing before touching it, and onActivationDone clears
	 * it after dismissing, so later progress updates are ignored.
	 */
	protected ProgressDialog progressDialog;

   private void hideAds() {
        
        Context context = this;
        
        SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(this).edit();
        
        editor.putString(
            context.getString(R.string.preferences_ads_key), "1");
        
        editor.commit();
    }
    
    /**
     * Made non-cancelable so the back key cannot close the network error dialog.
     */
    private void showWirelessControlsDialog() {

        Dialog dialog = 
            NetworkErrorDialog.createNetworkErrorDialog(this);
        
        dialog.setCancelable(false);
        
        dialog.show();
    }
	   /**
	    * Called by an ActivateTask to notify about the current activation 
	    * progress.
	    * @param messageID id of the Message to display to the user
	    */
	    @Override
	    public void onProgressUpdate(Integer messageID) {

	        String message = null;
	        
	        // Progress that arrives when no dialog exists or after it has closed is dropped rather
	        // than shown.
	        if (progressDialog == null || !progressDialog.isShowing()) { 
	            return;
	        }

	        message = this.getString(messageID);
	        
	        if (message != null) {
	            progressDialog.setMessage(message);
	        }
	    }

	    /**
	     * Gets called by an ActivateTask when the activation is done.
	     * @param status a result status (see {@link ActivateTask})
	     */
	    @Override
	    public void onActivationDone(int status) {

	    	App app = App.getInstance();
	        
	        // Only ActivateTask.OK counts as success, so every failure status calls
	        // setAdsRemoved(false).
	        boolean wasActivationSuccessful = 
	            (status == ActivateTask.OK ? true : false);
	        
	        app.setAdsRemoved(wasActivationSuccessful);
	        
	        if (progressDialog != null && progressDialog.isShowing()) {
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
	        
	        // Translates task status numbers into DialogCode ids, which differ: status 2
	        // (INVALID_SERVER_RESPONSE) shows dialog 4. Status 4 (INVALID_ACTIVATION_CODE_INPUT),
	        // which the task keeps when neither an activation code nor a pay key is valid, falls
	        // to default and just finishes.
	        switch (status) {
	        
	            case ActivateTask.OK:
	                showDialog(DialogCode.ACTIVATED);
	                hideAds();
	                break;
	                
	            case ActivateTask.ERROR_CONNECTING_TO_SERVER:
	                showWirelessControlsDialog();
	                break;
	                
	            case ActivateTask.INVALID_SERVER_RESPONSE:
	                showDialog(DialogCode.INVALID_SERVER_RESPONSE);
	                break;
	                
	            case ActivateTask.INVALID_ACTIVATION_CODE:
	                showDialog(DialogCode.INVALID_ACTIVATION_CODE);
	                break;
	                
	            default:
	                this.finish();
	                break;
	        }   
	    }
}
