/*
 * Shows a bundled HTML licence text in a WebView with either Accept and Decline buttons or a
 * single OK button, chosen by the view-only flag in the launching intent. onCreate must set the
 * layout before updateButtons and setupButtons look the buttons up. Accept stores eula_accepted as
 * true in the default shared preferences and returns RESULT_OK, Decline returns RESULT_CANCELED,
 * and OK just closes.
 */
package biz.talronix.android.lib.eula;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import biz.talronix.android.lib.eula.EulaResources.EulaLayouts;
import biz.talronix.android.lib.eula.EulaResources.EulaViews;

public class EULA extends Activity
{
    private void saveAcceptance()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sp.edit();

        // This class only ever writes true and never clears the flag, so declining or closing
        // leaves any earlier acceptance in place.
        editor.putBoolean("eula_accepted", true);

        // commit writes synchronously, so the flag is saved before the result reaches the caller.
        editor.commit();
    }

    /**
     * Listeners go on all three buttons whatever their visibility; updateButtons alone decides
     * which ones the user can reach.
     */
    private void setupButtons()
    {
        setupAcceptButton();
        setupDeclineButton();
        setupOkButton();
    }

    private void setupOkButton()
    {
        Button button = (Button) findViewById(EulaViews.buttonOK);

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // There is no setResult call here, so the caller gets the Activity default,
                // RESULT_CANCELED, the same as pressing Back.
                finish();
            }
        });
    }

    private void setupDeclineButton()
    {
        Button buttonDecline = (Button) findViewById(EulaViews.buttonDecline);

        buttonDecline.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setupAcceptButton()
    {
        Button buttonAccept = (Button) findViewById(EulaViews.buttonAccept);

        buttonAccept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving comes before setResult and finish, so a caller that reacts to RESULT_OK
                // already finds the flag stored.
                saveAcceptance();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void loadEula()
    {
        ((WebView) findViewById(EulaViews.webView)).loadUrl("file:///android_asset/EULA.html");
    }

    private boolean isViewOnly(Bundle extras)
    {
        return extras.getBoolean("biz.talronix.android.lib.eula.ViewOnly");
    }

    private void showButton(Button button)
    {
        button.setVisibility(View.VISIBLE);
    }

    private void showOkButton()
    {
        showButton((Button) findViewById(EulaViews.buttonOK));
    }

    private void showAcceptButton()
    {
        showButton((Button) findViewById(EulaViews.buttonAccept));
    }

    private void showDeclineButton()
    {
        showButton((Button) findViewById(EulaViews.buttonDecline));
    }

    private void hideButton(Button button)
    {
        // GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
        button.setVisibility(View.GONE);
    }

    private void hideOkButton()
    {
        hideButton((Button) findViewById(EulaViews.buttonOK));
    }

    private void hideAcceptButton()
    {
        hideButton((Button) findViewById(EulaViews.buttonAccept));
    }

    private void hideDeclineButton()
    {
        hideButton((Button) findViewById(EulaViews.buttonDecline));
    }

    private void updateButtons()
    {
        Bundle extras = getIntent().getExtras();

        // Missing extras count as not view-only, so a plain launch asks for a decision; extras
        // with ViewOnly set to true show only OK.
        if (extras != null && isViewOnly(extras))
        {
            showOkButton();
            hideAcceptButton();
            hideDeclineButton();
        }
        else
        {
            hideOkButton();
            showAcceptButton();
            showDeclineButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(EulaLayouts.activity_eula);

        updateButtons();

        setupButtons();

        loadEula();
    }
}
