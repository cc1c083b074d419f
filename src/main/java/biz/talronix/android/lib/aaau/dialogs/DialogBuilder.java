/*
 * Builds the alert dialogs for the update flow from dialog codes. Both dialogs use the app name as
 * title and the same Download and Later buttons, and differ only in their message. Button
 * listeners are supplied by the caller. get maps a code to one of these builders and returns null
 * for any other code, which the activities treat as a cue to use the Activity default.
 */
package biz.talronix.android.lib.aaau.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import biz.talronix.android.lib.aaau.R;

public class DialogBuilder {

	private static Dialog getUpdateAvailableDialog(Context context, 
			OnClickListener positiveButtonListener, 
			OnClickListener negativeButtonListener) {
		
		// The positive button carries the Download label and the negative one Later; each listener
		// is attached unchanged.
		return new AlertDialog.Builder(context)
			.setTitle(R.string.app_name)
			.setMessage(R.string.aaau_updateAvailableMessage)
			.setPositiveButton(R.string.aaau_Download, positiveButtonListener)
			.setNegativeButton(R.string.aaau_Later, negativeButtonListener)
			.create();
	}

	private static Dialog getDownloadFailedDialog(Context context,
			OnClickListener positiveButtonListener,
			OnClickListener negativeButtonListener) {

		// Same layout as the update dialog, so the retry path looks the same apart from the
		// message.
		return new AlertDialog.Builder(context)
			.setTitle(R.string.app_name)
			.setMessage(R.string.aaau_downloadFailedMessage)
			.setPositiveButton(R.string.aaau_Download, positiveButtonListener)
			.setNegativeButton(R.string.aaau_Later, negativeButtonListener)
			.create();
	}
	
	public static Dialog get(int dialogId, Context context,
			OnClickListener positiveButtonListener,
			OnClickListener negativeButtonListener) {
		
		Dialog result;
		
		// The case labels must stay compile-time constants from DialogCode, since a switch needs
		// constant labels.
		switch (dialogId) {
			case DialogCode.UPDATE_AVAILABLE:
				result = getUpdateAvailableDialog(context, 
						positiveButtonListener, negativeButtonListener);
				break;
			case DialogCode.DOWNLOAD_FAILED:
				result = getDownloadFailedDialog(context, 
						positiveButtonListener, negativeButtonListener);
				break;
			default:
				// Null signals an unknown ID; callers must handle it.
				result = null;
				break;
		}

		return result;
	}
}
