/*
 * Robolectric tests, run by HttpRunner, of the About screen and of the Changelog and EULA screens
 * it opens. Each test builds its activity through the full create-start-resume sequence, clicks
 * real views by their AboutViews ids and then checks shown text, started intents, clipboard,
 * toasts, result codes and stored preferences. The helpers read a TextView, click and take the
 * next started intent, open a screen with or without the view-only extra, test visibility and read
 * the last URL a WebView loaded.
 */
package biz.talronix.qibla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import biz.talronix.android.lib.about.AboutActivity;
import biz.talronix.android.lib.about.AboutResources.AboutViews;
import biz.talronix.android.lib.changelog.Changelog;
import biz.talronix.android.lib.eula.EULA;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpRunner.class)
public class AboutTest {
    /**
     * These must equal the extra keys AboutActivity sets; the constants there are private, so the
     * test repeats the strings and a change on either side breaks these tests.
     */
    private static final String CHANGELOG_VIEW_ONLY = "biz.talronix.android.lib.changelog.ViewOnly";
    private static final String EULA_VIEW_ONLY = "biz.talronix.android.lib.eula.ViewOnly";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null if the click started no activity; each call takes one intent off Robolectric's
     * queue, so consecutive clicks each see only their own intent.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * When viewOnly is false the key is left out entirely rather than set to false, so the
     * normal-mode checks rely on the screens treating a missing extra as false.
     */
    private static <T extends Activity> T open(Class<T> cls, String viewOnlyKey, boolean viewOnly) {
        Intent intent = new Intent(App.getInstance(), cls);
        if (viewOnly) intent.putExtra(viewOnlyKey, true);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Both Changelog and EULA are looked up through the same AboutViews.webView id.
     */
    private static String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(AboutViews.webView)).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsDeviceIdAndOpensChangelogAndEulaViewOnly() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Qibla Compass v1.0", text(about, AboutViews.textViewApplication));
        assertEquals("Copyright (C)\nPublisher\nhttp://publisher.example", text(about, AboutViews.textViewLicense));
        String id = text(about, AboutViews.textViewDeviceID);
        // The id must be 40 lower-case hex digits, the form HashUtils.hash gives a SHA-1 digest;
        // the id itself is the failure message, so a mismatch shows what was displayed.
        assertTrue(id, id.matches("[0-9a-f]{40}"));

        // Both buttons must start their screen with the view-only extra set to true, the mode in
        // which nothing is stored.
        Intent changelog = click(about, AboutViews.buttonChangelog);
        assertEquals(Changelog.class.getName(), changelog.getComponent().getClassName());
        assertTrue(changelog.getBooleanExtra(CHANGELOG_VIEW_ONLY, false));
        Intent eula = click(about, AboutViews.buttonEULA);
        assertEquals(EULA.class.getName(), eula.getComponent().getClassName());
        assertTrue(eula.getBooleanExtra(EULA_VIEW_ONLY, false));
    }

    @Test
    public void aboutCopiesDeviceIdMailsSupportAndOpensActivation() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        about.findViewById(AboutViews.buttonCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip must hold exactly the text shown on screen, and the toast confirms the
        // copy.
        assertEquals(text(about, AboutViews.textViewDeviceID), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Device ID copied.", ShadowToast.getTextOfLatestToast());

        // sendMail wraps the ACTION_SEND intent in a chooser, so the started intent is the chooser
        // and the mail intent is read from its EXTRA_INTENT extra.
        Intent chooser = click(about, AboutViews.buttonContact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is an array; only its first address is checked.
        assertEquals("support@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Qibla Compass support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text/plain", mail.getType());

        assertEquals(ActivateFullVersion.class.getName(), click(about, AboutViews.buttonActivate).getComponent().getClassName());
    }

    @Test
    public void changelogOkStoresVersionSeenExceptViewOnly() throws Exception {
        // View-only Changelog loads the changelog asset, and the asset must be readable and
        // non-empty. Its OK only finishes the screen and writes no version_number.
        Changelog viewOnly = open(Changelog.class, CHANGELOG_VIEW_ONLY, true);
        assertEquals("file:///android_asset/changelog.html", loaded(viewOnly));
        try (InputStream asset = viewOnly.getAssets().open("changelog.html")) {
            assertTrue(asset.read() >= 0);
        }
        viewOnly.findViewById(AboutViews.buttonOK).performClick();
        assertTrue(viewOnly.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(viewOnly).contains("version_number"));

        // Without the flag, OK sets RESULT_OK and stores the version number, expected here to be
        // 1.
        Changelog changelog = open(Changelog.class, CHANGELOG_VIEW_ONLY, false);
        changelog.findViewById(AboutViews.buttonOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(changelog).getResultCode());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(changelog).getInt("version_number", 0));
    }

    @Test
    public void eulaDeclineAcceptAndViewOnly() throws Exception {
        // View-only EULA loads its asset and shows only OK, hiding Accept and Decline; OK finishes
        // the screen.
        EULA viewOnly = open(EULA.class, EULA_VIEW_ONLY, true);
        assertEquals("file:///android_asset/EULA.html", loaded(viewOnly));
        try (InputStream asset = viewOnly.getAssets().open("EULA.html")) {
            assertTrue(asset.read() >= 0);
        }
        assertTrue(shown(viewOnly, AboutViews.buttonOK));
        assertFalse(shown(viewOnly, AboutViews.buttonAccept) || shown(viewOnly, AboutViews.buttonDecline));
        viewOnly.findViewById(AboutViews.buttonOK).performClick();
        assertTrue(viewOnly.isFinishing());

        // In normal mode only Accept and Decline show; Decline sets RESULT_CANCELED, finishes, and
        // leaves eula_accepted false.
        EULA declined = open(EULA.class, EULA_VIEW_ONLY, false);
        assertFalse(shown(declined, AboutViews.buttonOK));
        assertTrue(shown(declined, AboutViews.buttonAccept) && shown(declined, AboutViews.buttonDecline));
        declined.findViewById(AboutViews.buttonDecline).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        assertTrue(declined.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(declined).getBoolean("eula_accepted", false));

        // A fresh EULA screen is opened for Accept, since the declined one is already finishing;
        // Accept sets RESULT_OK and stores eula_accepted as true.
        EULA accepted = open(EULA.class, EULA_VIEW_ONLY, false);
        accepted.findViewById(AboutViews.buttonAccept).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(accepted).getBoolean("eula_accepted", false));
    }
}
