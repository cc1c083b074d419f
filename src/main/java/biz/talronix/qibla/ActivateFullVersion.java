/*
 * Screen that shows two HTML-formatted descriptions of the full version and lets the user submit
 * an activation key. On a click with a non-empty key it opens a progress dialog and starts a
 * background thread that sends the package name, key and device ID. An ActivateFullVersionHandler
 * bound to this activity and that dialog receives the thread's status messages, updating or
 * closing the dialog.
 */
package biz.talronix.qibla;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import biz.talronix.qibla.activation.ActivateFullVersionHandler;
import biz.talronix.qibla.activation.ActivateFullVersionThread;
import biz.talronix.qibla.util.ApplicationUtil;

public class ActivateFullVersion extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_full_version);

        TextView description1 = (TextView) findViewById(R.id.Description1);

        String html1 = getString(R.string.FullVersionDescription1);

        // Html.fromHtml turns the markup in the string resource into styled text for the view.
        description1.setText(Html.fromHtml(html1));

        TextView description2 = (TextView) findViewById(R.id.Description2);

        String html2 = getString(R.string.FullVersionDescription2);

        description2.setText(Html.fromHtml(html2));

        Button button = (Button) findViewById(R.id.ButtonActivate);

        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        EditText editText = (EditText) findViewById(R.id.EditTextActivationKey);

        String key = editText.getText().toString();

        // An empty key is ignored: no dialog is shown and no request is started.
        if (key != null && key.length() != 0)
        {
            String title = getString(R.string.ActivateFullVersion);

            // The message starts empty; the handler fills it in as the thread reports its
            // progress.
            ProgressDialog dialog = ProgressDialog.show(this, title, "");
            
            String packageName = getPackageName();
            
            String deviceID = ApplicationUtil.getDeviceID(this);
            
            // Created here on the UI thread, so the handler binds to the main looper and its
            // handleMessage runs there even though the worker thread posts to it.
            Handler handler = new ActivateFullVersionHandler(this, dialog);

            new ActivateFullVersionThread(handler, packageName, key, deviceID)
                    .start();
        }
    }
}
