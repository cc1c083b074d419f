/*
 * Builds every dialog the app shows, chosen by an integer id from DialogCode through the single
 * public entry point get. Each id is routed to a private factory that sets up an AlertDialog or a
 * ProgressDialog for the given activity. The two location dialogs share one click listener that
 * opens the system location source settings. Several factories attach dismiss listeners that
 * finish the activity, and the donation and PayPal failure paths cast the activity to Donate, so
 * those ids must only be requested from a Donate activity.
 */
package biz.talronix.qibla.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import biz.talronix.qibla.Donate;
import biz.talronix.qibla.R;

public class DialogBuilder {

    /**
     * Smallest donation amount passed on by processEnteredAmount; an entry of 0.1 is below it and
     * silently dropped, while 0.12 and above are accepted.
     */
    private static final double MINIMUM_VALUE = 0.12;

    /**
     * Inflates the layout with no parent view, so it can be handed to AlertDialog.Builder.setView
     * as a free-standing content view.
     */
    private static View getView(Activity activity, int resource) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(resource, null);

        return view;
    }

    /**
     * Not cancelable, so the back key cannot close it; the only way out is the settings button,
     * whose listener starts the location settings screen.
     */
    private static Dialog getDetermineLocationDialog(
        Activity activity, OnClickListener listener) {

        Builder builder = new Builder(activity);

        builder.setMessage(R.string.LocationChoice);
        builder.setPositiveButton(R.string.GoToSettings, listener);
        builder.setCancelable(false);

        return builder.create();
    }

    /**
     * Also offers the settings button, and being non-cancelable it stays up until it is dismissed
     * in code or its button is pressed.
     */
    private static Dialog getProgressDialog(
        Activity activity, OnClickListener listener) {

        ProgressDialog dialog = new ProgressDialog(activity);

        dialog.setCancelable(false);
        dialog.setTitle(R.string.WaitingForLocation);
        dialog.setMessage(activity.getString(R.string.SourcesDescription));
        dialog.setButton(
            activity.getString(R.string.GoToSettings), listener);

        return dialog;
    }

    /**
     * However the dialog is closed, its dismiss listener sets RESULT_OK and finishes the activity,
     * so confirming the removal also ends the screen.
     */
    private static Dialog getActivatedDialog(final Activity activity) {

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.RemovingAds)
            .setMessage(R.string.RemovingAdsOK)
            .setPositiveButton(android.R.string.ok, null)
            .create();

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

        return dialog;
    }

    /**
     * Dismissing closes the whole activity without setting a result, unlike the activated dialog,
     * which sets RESULT_OK first.
     */
    private static Dialog getInvalidActivationCodeDialog(
        final Activity activity) {

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.Error)
            .setMessage(R.string.InvalidTransactionID)
            .setPositiveButton(android.R.string.ok, null)
            .create();

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });

        return dialog;
    }

    private static Dialog getInvalidServerResponseDialog(
        final Activity activity) {

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.Error)
            .setMessage(R.string.InvalidServerResponse)
            .setPositiveButton(android.R.string.ok, null)
            .create();

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });

        return dialog;
    }

    /**
     * No dismiss listener here, so after OK the activity stays open; the transaction canceled
     * dialog below behaves the same way.
     */
    private static Dialog getPayPalInitializationFailedDialog(Activity activity)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.Error)
            .setMessage(R.string.InitializationFailed)
            .setPositiveButton(android.R.string.ok, null)
            .create();

        return dialog;
    }

    private static Dialog getPayPalTransactionCanceledDialog(Activity activity)
    {
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.Canceled)
            .setMessage(R.string.CanceledMessage)
            .setPositiveButton(android.R.string.ok, null)
            .create();

        return dialog;
    }

    /**
     * The message is the failure text, a blank line, then optional ID and Message lines; for
     * example, if showBlockingDialog returns a value and getLicenseKey returns null, only the ID
     * line follows the blank line.
     */
    private static Dialog getPayPalTransactionFailedDialog(Activity activity) {

        StringBuffer sb = new StringBuffer();

        sb.append(activity.getString(R.string.FailedMessage));
        sb.append("\n\n");

        // The cast throws ClassCastException unless the activity is a Donate, so this dialog id
        // may only be requested from that activity.
        Donate donate = ((Donate) activity);
        String lastPayPalErrorId = donate.showBlockingDialog();

        // add the error id tag if the id exists
        if (lastPayPalErrorId != null) {
            sb.append(activity.getString(R.string.ID));
            sb.append(": ");
            sb.append(lastPayPalErrorId);
            sb.append("\n");
        }

        String lastPayPalErrorMessage = donate.getLicenseKey();

        // add the error message if it exists
        if (lastPayPalErrorMessage != null) {
            sb.append(activity.getString(R.string.Message));
            sb.append(": ");
            sb.append(lastPayPalErrorMessage);
            sb.append("\n");
        }

        String message = sb.toString();

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.Error)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create();

        return dialog;
    }

    /**
     * Reads the amount field at click time and forwards values of at least MINIMUM_VALUE to
     * clearKeys on the Donate activity; a missing field, a smaller amount or unparsable text
     * change nothing.
     */
    private static void processEnteredAmount(
        final View view, Activity activity) {

        EditText editText = (EditText) view.findViewById(R.id.EditTextAmount);

        if (editText == null) {
            return;
        }

        String text = editText.getText().toString();

        try {

            // Empty or non-numeric text makes parseDouble throw NumberFormatException, caught
            // below; "5" parses to 5.0 and passes the check, while "0.05" parses but fails it.
            double amount = Double.parseDouble(text);

            if (amount >= MINIMUM_VALUE) {
                Donate donate = (Donate) activity;
                donate.clearKeys(amount);
            }

        } catch (NumberFormatException e) {
            // ignore "empty" values
        }
    }

    /**
     * Wires the layout's own OK button rather than a dialog button, so a click runs
     * processEnteredAmount without dismissing the dialog; the captured view lets each click read
     * the current text.
     */
    private static void setOKButtonListener(
        final View view, final Activity activity) {

        Button button = (Button) view.findViewById(R.id.ButtonOK);

        if (button == null) {
            return;
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processEnteredAmount(view, activity);
            }
        });
    }

    /**
     * Content comes entirely from the dialog_donation_amount layout; the dismiss listener calls
     * disableAds on the Donate activity whenever the dialog closes, whether or not an amount was
     * accepted.
     */
    private static Dialog getDonationAmountDialog(final Activity activity) {

        View view = getView(activity, R.layout.dialog_donation_amount);

        setOKButtonListener(view, activity);

        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle(R.string.Donate)
            .setView(view)
            .create();

        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ((Donate) activity).disableAds();
            }
        });

        return dialog;
    }

    /**
     * Creates a dialog with the given identifier for the given activity.
     *
     * @param dialogID
     *            an identifier for the dialog to be created
     * @param activity
     *            the activity for which the dialog is created
     * @return a dialog with the given identifier or null if the identifier
     *         is unknown
     */
    public static Dialog get(int dialogID, final Activity activity) {

        Dialog dialog = null;

        // Shared by the progress and determine location dialogs: pressing their button starts the
        // system location source settings screen.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                activity.startActivity(intent);

            }
        };

        // There is no default branch, so an id outside DialogCode leaves dialog null, and get
        // returns null.
        switch (dialogID) {
        case DialogCode.PROGRESS:
            dialog = getProgressDialog(activity, listener);
            break;

        case DialogCode.DETERMINE_LOCATION:
            dialog = getDetermineLocationDialog(activity, listener);
            break;

        case DialogCode.ACTIVATED:
            dialog = getActivatedDialog(activity);
            break;

        case DialogCode.INVALID_ACTIVATION_CODE:
            dialog = getInvalidActivationCodeDialog(activity);
            break;

        case DialogCode.INVALID_SERVER_RESPONSE:
            dialog = getInvalidServerResponseDialog(activity);
            break;

        case DialogCode.PAYPAL_INITIALIZATION_FAILED:
            dialog = getPayPalInitializationFailedDialog(activity);
            break;

        case DialogCode.DONATE:
            dialog = getDonationAmountDialog(activity);
            break;

        case DialogCode.PAYPAL_TRANSACTION_CANCELED:
            dialog = getPayPalTransactionCanceledDialog(activity);
            break;

        case DialogCode.PAYPAL_TRANSACTION_FAILED:
            dialog = getPayPalTransactionFailedDialog(activity);
            break;
        }

        return dialog;
    }
}
