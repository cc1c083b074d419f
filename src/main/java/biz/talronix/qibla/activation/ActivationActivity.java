/*
 * Turns ActivationTask callbacks into screen feedback. Progress string ids become the progress
 * dialog's message, but only while that dialog is showing. The final status code then does three
 * things: it sets App's ads-removed flag, dismisses and clears the dialog, and picks which dialog
 * to show. On success it also writes the ads preference.
 */
package biz.talronix.qibla.activation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import biz.talronix.android.common.NetworkErrorDialog;
import biz.talronix.qibla.App;
import biz.talronix.qibla.R;
import biz.talronix.qibla.activation.task.ActivationTask;
import biz.talronix.qibla.util.AppSettings;

public class ActivationActivity extends Activity implements
		ActivationTask.ActivationListener {

	protected ProgressDialog progressDialog;

	/**
	 * commit() writes synchronously, so the new value is already stored when
	 * AppSettings.onAdsChanged() is told about the change.
	 */
	private void disableAds() {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();

		prefs.putString(
				this.getString(R.string.preferences_ads_key),
				"1");

		prefs.commit();
		AppSettings.onAdsChanged();
	}

	private void showBlockingDialog() {
		Dialog dialog = NetworkErrorDialog.createNetworkErrorDialog(this);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onActivationProgress(Integer progress) {
		if (progressDialog != null && progressDialog.isShowing()) {

			// progress is a string resource id sent by the task, such as
			// R.string.ConnectingToServer.
			String text = getString(progress);
			if (text != null) {
				progressDialog.setMessage(text);
			}
		}
	}

	@Override
	public void onActivationResult(int result) {
		// Only status 0 marks ads as removed; statuses 1 to 4 all set the flag to false.
		App.getInstance().setAdsRemoved(result == 0);

		// dismiss progress dialog (if any)
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// show the proper message using a dialog
		switch (result) {
		case 0: // activated
			showDialog(2);
			disableAds();
			break;
		case 1: // network error
			showBlockingDialog();
			break;
		case 2: // unreadable response
			showDialog(4);
			break;
		case 3: // activation refused
			showDialog(3);
			break;
		// Status 4 means the task had neither a valid code nor a valid pay key, so the activity
		// just closes.
		default:
			finish();
		}
	}

}
