/*
 * Builds the about dialog for an activity. It inflates a layout, puts the app name and version
 * name into its text view, and wraps it in an alert that cannot be cancelled and whose OK button
 * finishes the activity. get maps a dialog id to this builder and returns null for any id it does
 * not know.
 */
package biz.talronix.android.lib.about.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.talronix.android.commons.ApplicationUtil;
import biz.talronix.android.lib.about.R;

public class DialogBuilder {

	private static String getApplicationText(Activity activity) {

		StringBuffer sb = new StringBuffer();

		// Produces text such as "Name v1.2": the app name, then " v", then the version name.
		sb.append(
				activity.getString(R.string.app_name)
		).append(" v"
		).append(
			ApplicationUtil.getVersionName(activity)
		);

		return sb.toString();
	}

	private static View getView(final Activity activity) {

		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated without a parent because the dialog, not a view group, will host it.
		View view = inflater.inflate(R.layout.about_view, null);

		TextView tv = (TextView) view.findViewById(R.id.Application);
		String txt = getApplicationText(activity);
		tv.setText(txt);

		return view;
	}

	private static Dialog getAboutDialog(final Activity activity) {

		View view = getView(activity);

		DialogInterface.OnClickListener action = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the dialog also closes its host activity.
				activity.finish();
			}
		};


		// Not cancelable, so the back key does not dismiss it; OK is the way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.About       )
			.setCancelable(false           )
			.setView(view                  )
			.setPositiveButton(
					android.R.string.ok,
					action
			);

		return builder.create();
	}



	// =========================================================================
	// PUBLIC
	// =========================================================================


	public static Dialog get(int id, Activity activity) {

		Dialog dialog = null;

		// Only DialogCode.ABOUT builds a dialog; other ids fall through and return null.
		switch (id) {

		case DialogCode.ABOUT:
			dialog = getAboutDialog(activity);
			break;
		}

		return dialog;
	}
}
