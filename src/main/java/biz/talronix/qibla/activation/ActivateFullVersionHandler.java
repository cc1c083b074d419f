/*
 * Turns the activation thread's status codes into UI changes on the looper of the thread that
 * created it. Connection errors, an invalid key and completion each dismiss the progress dialog
 * and show a result dialog. The two progress codes only replace the dialog's message text. On
 * completion it also calls LicenseChecker.validate with the same context.
 */
package biz.talronix.qibla.activation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import biz.talronix.qibla.R;
import biz.talronix.qibla.util.LicenseChecker;
import biz.talronix.android.common.NetworkErrorDialog;

public class ActivateFullVersionHandler extends Handler
{
    /**
     * Dialogs are built on this context, so it needs to be able to host a window, such as the
     * calling activity.
     */
    private ContextWrapper context;
    private ProgressDialog dialog;

    public ActivateFullVersionHandler(ContextWrapper context,
            ProgressDialog dialog)
    {
        this.context = context;
        this.dialog = dialog;
    }

    private void showActivatedDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.ActivateFullVersion);
        alertDialog.setMessage(R.string.ActivationOK);
        // A null listener means the button only closes the dialog.
        alertDialog.setPositiveButton(R.string.OK, null);

        alertDialog.show();
    }

    private void showInvalidKeyDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(R.string.ActivateFullVersion);
        alertDialog.setMessage(R.string.InvalidKey);
        alertDialog.setPositiveButton(R.string.OK, null);

        alertDialog.show();
    }

    @Override
    public void handleMessage(Message message)
    {
        String text;

        // Any code not listed below is ignored and leaves the dialog untouched.
        switch (message.what)
        {
            case MessageStatus.ERROR_CONNECTING_TO_SERVER:
                dialog.dismiss();

                NetworkErrorDialog.createNetworkErrorDialog(context).show();

                break;

            case MessageStatus.CONNECTING_TO_SERVER:
                text = context.getString(R.string.ConnectingToServer);

                dialog.setMessage(text);
                break;

            case MessageStatus.ACTIVATING_LICENSE_KEY:
                text = context.getString(R.string.ActivatingFullVersion);

                dialog.setMessage(text);
                break;

            case MessageStatus.INVALID_LICENSE_KEY:
                dialog.dismiss();

                showInvalidKeyDialog();
                break;

            case MessageStatus.DONE:
                dialog.dismiss();

                showActivatedDialog();
                
                // Called only on success, after the confirmation dialog has been shown.
                LicenseChecker.validate(context);
                
                break;
        }
    }
}
