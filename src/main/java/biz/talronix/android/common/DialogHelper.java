package biz.talronix.android.common;

import android.app.Activity;

/**
 * Reusable utility class to help manage an Android {@link Dialog}.
 */
public class DialogHelper {

	/**
	 * Removes a managed dialog, ignoring any
	 * {@link IllegalArgumentException} thrown while doing so.
	 * 
	 * @param activity
	 *            An Android {@link Activity}.
	 * @param dialogId
	 *            The Id of the dialog to be dismissed.
	 */
	public static void dismiss(Activity activity, int dialogId) {
		try {
			activity.removeDialog(dialogId);
		} catch (IllegalArgumentException e) {
			// no action
		}
	}
	
	/**
	 * Displays a previously managed dialog.
	 * 
	 * This method will refuse to display the dialog if the activity is
	 * in the process of finishing.
	 * 
	 * @param activity
	 *            An Android {@link Activity}.
	 * @param dialogId
	 *            The Id of the dialog to be displayed.
	 */
	public static void show(Activity activity, int dialogId) {
		if (!activity.isFinishing()) {
			activity.showDialog(dialogId);
		}
	}

}
