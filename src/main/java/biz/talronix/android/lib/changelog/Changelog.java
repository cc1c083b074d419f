/*
 * Shows a bundled HTML changelog in a WebView and, when the user presses OK, stores the installed
 * version code in the default shared preferences before returning RESULT_OK. The write is skipped
 * when the launching intent carries the view-only flag, so only an opening without that flag marks
 * the version as seen.
 */
package biz.talronix.android.lib.changelog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import biz.talronix.android.common.DeviceInfo;
import biz.talronix.android.lib.changelog.ChangelogResources.ChangelogLayouts;
import biz.talronix.android.lib.changelog.ChangelogResources.ChangelogViews;

public class Changelog extends Activity
{
    /**
     * Bundle.getBoolean returns false when the key is absent, so extras without the flag count as
     * not view-only.
     */
    private boolean isViewOnly(Bundle extras)
    {
        return extras.getBoolean("biz.talronix.android.lib.changelog.ViewOnly");
    }

    private void markVersionSeen()
    {
        Bundle extras = getIntent().getExtras();

        // No extras at all also counts as not view-only, so a plain launch records the version.
        if (extras == null || !isViewOnly(extras))
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

            int versionCode = DeviceInfo.getVersionCode(this);

            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("version_number", versionCode);

            // commit writes synchronously, so the version is stored before the activity finishes.
            editor.commit();
        }
    }

    private void setupOkButton()
    {
        ((Button) findViewById(ChangelogViews.buttonOK)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                markVersionSeen();

                setResult(RESULT_OK);

                finish();
            }
        });
    }

    private void loadChangelog()
    {
        ((WebView) findViewById(ChangelogViews.webView)).loadUrl("file:///android_asset/changelog.html");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(ChangelogLayouts.activity_changelog);

        setupOkButton();

        loadChangelog();
    }
}
