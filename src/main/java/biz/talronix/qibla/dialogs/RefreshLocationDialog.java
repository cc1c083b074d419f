/*
 * Builds the refresh-location dialog from a layout of three radio choices. On Refresh,
 * RefreshClickListener reads the radios from the inflated view in the order GPS, Wi-Fi, manual and
 * acts on the first one checked. GPS and Wi-Fi ask a new SingleLocationListener for one update
 * with fine or coarse criteria, or show dialog 1 when no provider is available; manual opens the
 * location selection screen.
 */
package biz.talronix.qibla.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.view.View;
import android.widget.RadioButton;

import biz.talronix.android.common.DialogHelper;
import biz.talronix.android.common.ViewInflater;
import biz.talronix.qibla.LocationSelection;
import biz.talronix.qibla.R;
import biz.talronix.qibla.location.SingleLocationListener;

class RefreshLocationDialog extends ViewInflater {

	private static class RefreshClickListener implements DialogInterface.OnClickListener {

		private View view;
		private Activity activity;

		/**
		 * A radio missing from the layout counts as unchecked, so that choice is skipped.
		 */
		private boolean isRadioChecked(final int id) {

			boolean isChecked = false;

			final RadioButton buttonView = (RadioButton) view.findViewById(id);

			if (buttonView != null) {

				isChecked = buttonView.isChecked();
			}

			return isChecked;
		}

		private boolean isGpsChecked() {

			return isRadioChecked(R.id.radioButtonGPS);
		}

		private boolean isWifiChecked() {

			return isRadioChecked(R.id.radioButtonWifi);
		}

		private boolean isManualChecked() {

			return isRadioChecked(R.id.radioButtonManual);
		}

		private void requestLocation(final int accuracy) {

			// A new listener is made per request; the accuracy passes through unchanged.
			final SingleLocationListener source = new SingleLocationListener(activity, accuracy);

			if (source.isProviderAvailable()) {

				source.requestUpdate();

			} else {

				// Id 1 is the no-provider dialog in DialogFactory, which offers the system
				// location settings.
				DialogHelper.show(activity, 1);
			}
		}

		private void requestGps() {

			requestLocation(Criteria.ACCURACY_FINE);
		}
		
		private void requestWifi() {

			requestLocation(Criteria.ACCURACY_COARSE);
		}

		private void openManualSelection() {

			final Intent intent = new Intent(activity, LocationSelection.class);
			activity.startActivity(intent);
		}

		public RefreshClickListener(final Activity activity, final View view) {

			this.activity = activity;
			this.view = view;
		}

		/**
		 * When no radio is checked, Refresh just closes the dialog and nothing is requested.
		 */
		public void onClick(final DialogInterface dialog, final int which) {

			if (isGpsChecked()) {

				requestGps();

			} else if (isWifiChecked()) {

				requestWifi();
			
			} else if (isManualChecked()) {

				openManualSelection();
			}
		}
	}

	public static Dialog createRefreshLocationDialog(final Activity activity) {

		final View view = inflateLayout(activity, R.layout.dialog_refresh_location);

		final DialogInterface.OnClickListener refreshClickListener = new RefreshClickListener(activity, view);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		return builder.setTitle(R.string.RefreshLocation)
				.setView(view)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(R.string.Refresh, refreshClickListener)
				.create();
	}
}
