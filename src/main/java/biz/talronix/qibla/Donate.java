/*
 * Screen for removing ads. When App reports ads already removed, it hides the remove-ads panel and
 * swaps the intro text; otherwise the activate button routes to onClick, which sends the typed
 * transaction id to an ActivationTask. A result for request code 1 drives a second path: RESULT_OK
 * opens a progress dialog and starts a LicenseGenerationTask, whose onLicenseGenerated callback
 * reuses that dialog and starts an ActivationTask with the device id. The progressDialog field,
 * which this class does not declare, is shared between these steps.
 */
package biz.talronix.qibla;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.talronix.android.common.StringUtil;
import biz.talronix.qibla.activation.ActivationActivity;
import biz.talronix.qibla.activation.task.ActivationTask;
import biz.talronix.qibla.activation.task.LicenseGenerationTask;
import biz.talronix.qibla.dialogs.DialogFactory;

public class Donate extends ActivationActivity implements View.OnClickListener,
    LicenseGenerationTask.GenerationListener
{
  private void initAds() {}

  private void updateAdFreeView()
  {
    View remoteAdsView = findViewById(R.id.LinearLayoutRemoveAds);

    if (remoteAdsView != null)
    {
      remoteAdsView.setVisibility(View.GONE);
    }

    TextView introView = (TextView) findViewById(R.id.TextViewIntroText);

    if (introView != null)
    {
      introView.setText(R.string.DonateIntroText);
    }
  }

  private void setupActivateButton()
  {
    Button button = (Button) findViewById(R.id.ButtonActivate);
    button.setOnClickListener(this);
  }

  private void startKeyGeneration(final Intent data)
  {
    String message = getString(R.string.GeneratingKey);
    // The trailing true and false make the dialog indeterminate and not cancelable, so the user
    // cannot dismiss it while the key is generated.
    progressDialog = ProgressDialog.show(this, "", message, true, false);
    progressDialog.setOwnerActivity(this);

    new LicenseGenerationTask(this).execute(this, deviceId);
  }

  private void showKeyDialog()
  {
    showDialog(7);
  }

  private void setupRefreshButton()
  {
    Button button = (Button) findViewById(R.id.ButtonRefresh);

    if (button != null)
    {
      button.setOnClickListener(refreshListener);
    }
  }

  @Override protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.donate);

    if (App.getInstance().isAdsRemoved())
    {
      updateAdFreeView();
    }
    else
    {
      setupActivateButton();
    }

    // refreshListener must exist before setupRefreshButton attaches it; swapping these lines would
    // attach a null listener.
    refreshListener = new IgnoreClickListener();

    initAds();
    setupRefreshButton();
  }

  @Override protected Dialog onCreateDialog(final int id)
  {
    // DialogFactory gets the first chance at every id, including 7 from showKeyDialog; when it
    // returns null, the Activity default handles the id.
    Dialog dialog = DialogFactory.createDialog(id, this);

    if (dialog == null)
    {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override protected void onActivityResult(final int requestCode,
      final int resultCode, final Intent data)
  {
    switch (requestCode)
    {
      // Only request code 1 is handled, and a result code other than OK or CANCELED is ignored.
      case 1:
        switch (resultCode)
        {
          case RESULT_OK:
            startKeyGeneration(data);
            break;

          case RESULT_CANCELED:
            showKeyDialog();
            break;

          default:
            break;
        }
        break;

      default:
        break;
    }
  }

  @Override public void onClick(final View source)
  {
    EditText editText = (EditText) findViewById(R.id.EditTextTransactionID);
    String tid = editText.getText().toString();

    // When StringUtil.isValid rejects the text, nothing happens and no dialog is shown.
    if (StringUtil.isValid(tid))
    {
      String message = getString(R.string.RemovingAds);
      // This overload puts the message in the title and leaves the body empty.
      progressDialog = ProgressDialog.show(this, message, "");
      progressDialog.setOwnerActivity(this);

      new ActivationTask(this).execute(this, tid);
    }
  }

  public static void warmUp(final Context context)
  {
    firstRun = true;

    Thread thread = new Thread()
      {
      };

    thread.start();
  }

  public void disableAds()
  {
  }

  public void clearKeys(final double delay)
  {
    dismissDialog(6);

    transactionId = null;
    licenseKey = null;
  }

  public String showBlockingDialog()
  {
    return transactionId;
  }

  public String getLicenseKey()
  {
    return licenseKey;
  }

  @Override public void onLicenseGenerated()
  {
    String message = getString(R.string.ActivatingKey);
    progressDialog.setMessage(message);
    // The empty string sits where onClick passes the transaction id, and the device id follows it.
    new ActivationTask(this).execute(this, "", deviceId);
  }

  private static boolean firstRun = true;

  @SuppressWarnings("unused") private static Object lock = new Object();

  private String deviceId;

  private String transactionId;

  private String licenseKey;

  private IgnoreClickListener refreshListener;

  /**
   * Click handler that does nothing; the refresh button uses it, so its clicks are consumed
   * without effect.
   */
  class IgnoreClickListener implements View.OnClickListener
  {
    @Override public void onClick(final View v) {}
  }
}
