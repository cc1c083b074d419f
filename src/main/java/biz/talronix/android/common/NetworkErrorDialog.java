package biz.talronix.android.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import biz.talronix.android.common.ResourceIds.ErrorIds;

/**
 * Reusable utility class to help manage an Android {@link Dialog}.
 */
public class NetworkErrorDialog {

	/**
	 * Creates a dialog reporting that a connection could not be
	 * established.
	 * <p>
	 * The dialog will offer the option to navigate to the wireless
	 * settings page.
	 */
	public static Dialog createNetworkErrorDialog(final Context context) {
		final DialogInterface.OnClickListener listener = 
			new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		};
		
		// create dialog
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(ErrorIds.Error);
		builder.setMessage(ErrorIds.ErrorConnecting);
		builder.setPositiveButton(android.R.string.yes, listener);
		builder.setNegativeButton(android.R.string.no, null);
		
		return builder.create();
	}

}
