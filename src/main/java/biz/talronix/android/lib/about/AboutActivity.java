package biz.talronix.android.lib.about;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import biz.talronix.android.common.DeviceInfo;
import biz.talronix.android.lib.about.AboutResources.AboutLayouts;
import biz.talronix.android.lib.about.AboutResources.AboutStrings;
import biz.talronix.android.lib.about.AboutResources.AboutViews;
import biz.talronix.android.lib.changelog.Changelog;
import biz.talronix.android.lib.eula.EULA;
import biz.talronix.qibla.ActivateFullVersion;

/**
 * Shows the application name and version, the licence holder and the device id. Its buttons copy
 * the device id, open the changelog and the EULA for reading, compose a support mail and open the
 * full-version activation.
 */
public class AboutActivity extends Activity
{
    /**
     * The extra keys Changelog and EULA read. Set to true, they open those screens for reading
     * only, so nothing is stored and EULA shows just its OK button.
     */
    private static final String CHANGELOG_VIEW_ONLY = "biz.talronix.android.lib.changelog.ViewOnly";

    private static final String EULA_VIEW_ONLY = "biz.talronix.android.lib.eula.ViewOnly";

    private String getApplicationText()
    {
        return getString(AboutStrings.app_name) + " v" + DeviceInfo.getVersionName(this);
    }

    /**
     * One line each for the copyright, the company name and its web address.
     */
    private String getLicenseText()
    {
        return getString(AboutStrings.Copyright) + "\n"
                + getString(AboutStrings.CompanyName) + "\n"
                + getString(AboutStrings.CompanyURL);
    }

    private String readDeviceId()
    {
        return DeviceInfo.getDeviceId(this);
    }

    private void setText(int id, String text)
    {
        ((TextView) findViewById(id)).setText(text);
    }

    private void showTexts()
    {
        setText(AboutViews.textViewApplication, getApplicationText());
        setText(AboutViews.textViewLicense, getLicenseText());
        setText(AboutViews.textViewDeviceID, readDeviceId());
    }

    /**
     * No cast: any clickable view in the layout (Button or ImageButton) will do.
     */
    private void setOnClick(int id, View.OnClickListener listener)
    {
        findViewById(id).setOnClickListener(listener);
    }

    /**
     * The device id is labelled with the DeviceID string on the clipboard.
     */
    private void copyDeviceId()
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText(getString(AboutStrings.DeviceID), readDeviceId()));

        Toast.makeText(this, AboutStrings.CopyText, Toast.LENGTH_SHORT).show();
    }

    private void openViewOnly(Class<?> cls, String viewOnlyKey)
    {
        Intent intent = new Intent(this, cls);

        intent.putExtra(viewOnlyKey, true);

        startActivity(intent);
    }

    /**
     * EXTRA_EMAIL takes an array of addresses, here the one support address.
     */
    private void sendMail()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(AboutStrings.mail_to) });
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(AboutStrings.mail_subject));
        intent.setType(getString(AboutStrings.mail_mime_type));

        startActivity(Intent.createChooser(intent, getString(AboutStrings.SendMail)));
    }

    private void openActivation()
    {
        startActivity(new Intent(this, ActivateFullVersion.class));
    }

    private void setupButtons()
    {
        setOnClick(AboutViews.buttonCopy, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                copyDeviceId();
            }
        });

        setOnClick(AboutViews.buttonChangelog, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openViewOnly(Changelog.class, CHANGELOG_VIEW_ONLY);
            }
        });

        setOnClick(AboutViews.buttonEULA, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openViewOnly(EULA.class, EULA_VIEW_ONLY);
            }
        });

        setOnClick(AboutViews.buttonContact, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendMail();
            }
        });

        setOnClick(AboutViews.buttonActivate, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openActivation();
            }
        });
    }

    /**
     * The layout must be set before showTexts and setupButtons look up views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(AboutLayouts.activity_about);

        showTexts();

        setupButtons();
    }
}
