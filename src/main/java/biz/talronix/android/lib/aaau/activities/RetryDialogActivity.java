/*
 * Shows a download-failed dialog every time the activity resumes. Pressing Download restarts
 * DownloadService with the same version info this activity received. That info travels in an
 * intent extra whose key is the package name followed by a string resource. Either button then
 * finishes the activity. Dialogs come from DialogBuilder, and any ID it does not know falls back
 * to the Activity default.
 */
package biz.talronix.android.lib.aaau.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import biz.talronix.android.lib.aaau.R;
import biz.talronix.android.lib.aaau.dialogs.DialogBuilder;
import biz.talronix.android.lib.aaau.dialogs.DialogCode;
import biz.talronix.android.lib.aaau.services.DownloadService;

public class RetryDialogActivity extends Activity {
	
	private void startDownloadService() {
		// The key must be built exactly as the sender built it; the extra is forwarded as is, so a
		// missing extra is passed on as null.
		String key = getPackageName() + getString(R.string.aaau_key_VersionInfo);
		
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra(key, getIntent().getSerializableExtra(key));
		startService(intent);
	}
	
	private OnClickListener getPositiveButtonListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownloadService();
				// Closes the activity once the service has been started, so the dialog is not left
				// over it.
				finish();
			}
		};
		
		return listener;
	}
	
	private OnClickListener getNegativeButtonListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();	
			}
		};
		
		return listener;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// With managed dialogs, onCreateDialog runs only on the first request for an ID and the
		// dialog is reused afterwards; calling showDialog on each resume brings it back after the
		// activity returns to the front.
		showDialog(DialogCode.DOWNLOAD_FAILED);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		
		OnClickListener positiveButtonListener = getPositiveButtonListener();
		OnClickListener negativeButtonListener = getNegativeButtonListener();
		
		// Both listeners are built for every ID; DialogBuilder returns null for anything other
		// than its two codes.
		result = DialogBuilder.get(id, this, positiveButtonListener, negativeButtonListener);
		
		if (result == null) {
			result = super.onCreateDialog(id);
		}
		
		return result;
	}
}
