/*
 * Builds the app's dialogs by integer id for the given activity, returning null for any id it does
 * not map so the caller can fall back. Most are plain alerts or progress messages. Ids 2, 3 and 4
 * finish the activity when dismissed, id 0 stops the app-wide location source when cancelled, and
 * id 9 comes from RefreshLocationDialog. Ids 6 and 8 cast the activity to Donate, so from any
 * other activity they throw ClassCastException.
 */
package biz.talronix.qibla.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import biz.talronix.android.common.ViewInflater;
import biz.talronix.qibla.App;
import biz.talronix.qibla.Donate;
import biz.talronix.qibla.R;
import biz.talronix.qibla.location.SingleLocationListener;

public class DialogFactory extends ViewInflater {

	/**
	 * Ids run 0 to 11; a negative or larger id yields null, which Preferences passes on to the
	 * platform's handling.
	 */
	public static Dialog createDialog(final int id, final Activity activity) {

		Dialog dialog;

		switch (id) {

		case 0:
			dialog = createWaitingForLocationDialog(activity);
			break;

		case 1:
			dialog = createNoProviderDialog(activity);
			break;

		case 2:
			dialog = createRemovingAdsDialog(activity);
			break;

		case 3:
			dialog = createInvalidTransactionDialog(activity);
			break;

		case 4:
			dialog = createInvalidServerResponseDialog(activity);
			break;

		case 5:
			dialog = createInitializationFailedDialog(activity);
			break;

		case 6:
			dialog = createDonationDialog(activity);
			break;

		case 7:
			dialog = createCanceledDialog(activity);
			break;

		case 8:
			dialog = createFailedDialog(activity);
			break;

		case 9:
			dialog = RefreshLocationDialog.createRefreshLocationDialog(activity);
			break;

		case 10:
			dialog = createSearchingLocationDialog(activity);
			break;

		case 11:
			dialog = createSearchingAltitudeDialog(activity);
			break;

		default:
			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * Go to settings opens the system location-source settings; cancel just closes the dialog.
	 */
	private static Dialog createNoProviderDialog(final Activity activity) {

		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {

				openLocationSettings(activity);
			}
		};

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(R.string.NoProvider);
		builder.setPositiveButton(R.string.GoToSettings, listener);
		builder.setNegativeButton(android.R.string.cancel, null);

		return builder.create();
	}

	/**
	 * Cancelling, e.g. with back, stops the app's shared location source; the two searching
	 * dialogs below have no such hook.
	 */
	private static Dialog createWaitingForLocationDialog(final Activity activity) {

		final ProgressDialog dialog = new ProgressDialog(activity);

		String message = activity.getString(R.string.WaitingForLocation);
		dialog.setMessage(message);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(final DialogInterface dialog) {

				stopLocationUpdates();
			}
		});

		return dialog;
	}

	private static Dialog createSearchingLocationDialog(final Activity activity) {

		final ProgressDialog dialog = new ProgressDialog(activity);

		final String message = activity.getString(R.string.SearchingForLocation);
		dialog.setMessage(message);

		return dialog;
	}

	private static Dialog createSearchingAltitudeDialog(final Activity activity) {

		final ProgressDialog dialog = new ProgressDialog(activity);

		final String message = activity.getString(R.string.SearchingForAltitude);
		dialog.setMessage(message);

		return dialog;
	}

	/**
	 * Any dismissal, by OK or otherwise, reports RESULT_OK to the activity's caller and finishes
	 * the activity.
	 */
	private static Dialog createRemovingAdsDialog(final Activity activity) {

		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.RemovingAds)
				.setMessage(R.string.RemovingAdsOK).setPositiveButton(android.R.string.ok, null).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(final DialogInterface dialog) {

				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

		});

		return dialog;
	}

	/**
	 * Dismissing this and the invalid-response dialog below finishes the activity with no result
	 * set.
	 */
	private static Dialog createInvalidTransactionDialog(final Activity activity) {

		final AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Error).setMessage(R.string.InvalidTransactionID)
				.setPositiveButton(android.R.string.ok, null).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(final DialogInterface dialog) {

				activity.finish();
			}

		});

		return dialog;
	}

	private static Dialog createInvalidServerResponseDialog(final Activity activity) {

		final AlertDialog dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Error).setMessage(R.string.InvalidServerResponse)
				.setPositiveButton(android.R.string.ok, null).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(final DialogInterface dialog) {

				activity.finish();
			}

		});

		return dialog;
	}

	private static Dialog createInitializationFailedDialog(final Activity activity) {

		return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Error).setMessage(R.string.InitializationFailed)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	private static Dialog createCanceledDialog(final Activity activity) {

		return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Canceled).setMessage(R.string.CanceledMessage)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	/**
	 * The message is the failure text and a blank line, then a labelled ID line and a labelled
	 * message line for each of the two Donate values that is not null; with only the first set,
	 * the text ends in the ID label, ": ", that value and a newline.
	 */
	private static Dialog createFailedDialog(final Activity activity) {

		final StringBuffer message = new StringBuffer();

		message.append(activity.getString(R.string.FailedMessage));
		message.append("\n\n");

		final String blockingId = ((Donate) activity).showBlockingDialog();
		if (blockingId != null) {

			message.append(activity.getString(R.string.ID));
			message.append(": ");
			message.append(blockingId);
			message.append("\n");
		}

		final String blockingMessage = ((Donate) activity).getLicenseKey();
		if (blockingMessage != null) {

			message.append(activity.getString(R.string.Message));
			message.append(": ");
			message.append(blockingMessage);
			message.append("\n");
		}

		return new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.Error).setMessage(message.toString()).setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * The listener keeps the inflated view so the amount field is read at click time; a layout
	 * without the button gets no handler.
	 */
	private static void bindOkButton(final View view, final Activity activity) {

		final Button okButton = (Button) view.findViewById(R.id.ButtonOK);

		if (okButton != null) {

			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {

					submitDonationAmount(view, activity);
				}
			});
		}
	}

	/**
	 * Text that does not parse as a double, or a value below 0.12, is ignored without a message;
	 * e.g. "5" reaches clearKeys as 5.0, while "0.1" and "abc" do nothing.
	 */
	private static void submitDonationAmount(final View view, final Activity activity) {

		final EditText editText = (EditText) view.findViewById(R.id.EditTextAmount);

		if (editText != null) {

			final String string = editText.getText().toString();

			try {

				final double amount = Double.parseDouble(string);

				if (amount >= 0.12) {

					((Donate) activity).clearKeys(amount);
				}

			} catch (final NumberFormatException e) {

			}
		}
	}

	/**
	 * Closing the dialog in any way calls disableAds on the Donate activity, whether or not an
	 * amount was accepted.
	 */
	private static Dialog createDonationDialog(final Activity activity) {

		final View view = inflateLayout(activity, R.layout.dialog_donation_amount);

		bindOkButton(view, activity);

		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.Donate).setView(view).create();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(final DialogInterface d) {

				((Donate) activity).disableAds();
			}
		});

		return dialog;
	}

	private static void openLocationSettings(final Activity activity) {

		final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivity(intent);
	}

	/**
	 * Does nothing when the app holds no location source.
	 */
	private static void stopLocationUpdates() {

		final SingleLocationListener locationSource = App.getInstance().getLocationSource();

		if (locationSource != null) {

			locationSource.stopUpdates();
		}
	}
}
