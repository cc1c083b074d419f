/*
 * Robolectric tests, run by HttpRunner, of ad removal and licences: Donate transaction ids,
 * activation keys entered from About, the licence check when Main starts and the ads choice in
 * settings. StandIn.start runs before each test; tests that need other server answers redirect the
 * licence host names and may start their own HttpServer, which records each request and replies
 * with the current answer. After each test that server is stopped and the saved hosts text is
 * written back. Server work runs in the background, so results are awaited by idling the main
 * looper in a polling loop.
 */
package biz.talronix.qibla;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import biz.talronix.android.lib.about.AboutActivity;
import biz.talronix.qibla.util.AppSettings;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Ads removal and licences. The stand-in licence server always refuses; for the other answers a test
 * points the licence hosts, in the hosts file this test JVM reads, at 127.0.0.2 where its own server
 * answers (or nothing listens: no connection).
 */
@RunWith(HttpRunner.class)
public class LicenceTest {
    /**
     * One entry per request the own server receives, as its path, a space and its body; a
     * CopyOnWriteArrayList because the server thread adds while the test thread reads.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the server thread sees the body that a later serve call sets.
     */
    private volatile String answer;
    /**
     * Null until the first serve; after ownLicenceServer and before serve nothing listens, so
     * requests fail to connect.
     */
    private HttpServer own;
    /**
     * The hosts text moveHosts returned, written back after the test; stays null when a test never
     * moves the hosts.
     */
    private String hosts;

    @Before
    public void standIn() throws Exception {
        StandIn.start();
    }

    @After
    public void restoreHosts() throws Exception {
        // stop(0) closes the server at once without waiting for open exchanges.
        if (own != null) own.stop(0);
        if (hosts != null) StandIn.writeHosts(hosts);
    }

    /** The licence hosts now lead to 127.0.0.2, where nothing listens until serve(). */
    private void ownLicenceServer() throws Exception {
        hosts = StandIn.moveHosts("licenses.example", "x.vendor.example");
    }

    private void serve(String body) throws Exception {
        answer = body;
        // When the server already runs only the answer changes, so a test can switch replies
        // between requests without binding port 80 a second time.
        if (own != null) return;
        own = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        own.createContext("/", ex -> {
            // The request is recorded before the reply is sent, so once a client has its answer
            // the entry is already in asked.
            asked.add(ex.getRequestURI().getPath() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8));
            byte[] b = answer.getBytes(UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        own.start();
    }

    /**
     * Fails with "timed out" once 15 seconds pass without done holding. Each round idles the main
     * looper first, so results the background work posted are applied before done is checked.
     */
    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the dialog that replaces the progress dialog and returns it. */
    private static AlertDialog answerAfter(Dialog progress) throws Exception {
        // Precondition: the given dialog is a showing ProgressDialog. The answer is taken to be
        // the latest AlertDialog once it has closed.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        await(() -> !progress.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String licenceId() {
        return prefs().getString(text(R.string.licenseID_key), "");
    }

    private static String adsChoice() {
        // "0" is the value expected when no ads choice is stored.
        return prefs().getString(text(R.string.preferences_ads_key), "0");
    }

    private static Donate donate(String transactionId) {
        // Fills in the transaction id and taps Activate, returning before any server answer; an
        // empty id shows no dialog.
        Donate donate = Robolectric.buildActivity(Donate.class).setup().get();
        ((EditText) donate.findViewById(R.id.EditTextTransactionID)).setText(transactionId);
        donate.findViewById(R.id.ButtonActivate).performClick();
        return donate;
    }

    /**
     * Goes the user's way: taps Activate on About, checks that the started intent targets
     * ActivateFullVersion, builds that screen from the same intent, then enters the key and taps
     * Activate.
     */
    private static ActivateFullVersion activateFromAbout(String key) {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.buttonActivate).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(ActivateFullVersion.class.getName(), intent.getComponent().getClassName());
        ActivateFullVersion screen = Robolectric.buildActivity(ActivateFullVersion.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.EditTextActivationKey)).setText(key);
        screen.findViewById(R.id.ButtonActivate).performClick();
        return screen;
    }

    private static void storeLicence(String id) {
        // Stores a licence id and ads choice "1", notifies AppSettings of the change and marks ads
        // removed, so a test starts in the licensed state.
        prefs().edit().putString(text(R.string.licenseID_key), id).putString(text(R.string.preferences_ads_key), "1").commit();
        AppSettings.onAdsChanged();
        App.getInstance().setAdsRemoved(true);
    }

    @Test
    public void donateTransactionIdEndsInServersRefusal() throws Exception {
        Donate donate = donate("TX-1001");
        AlertDialog refusal = answerAfter(ShadowDialog.getLatestDialog());
        // A refused transaction id removes no ads and stores neither an ads choice nor a licence
        // id.
        assertEquals(text(R.string.InvalidTransactionID), message(refusal));
        assertFalse(App.getInstance().isAdsRemoved());
        assertEquals("0", adsChoice());
        assertEquals("", licenceId());
        refusal.dismiss();
        // Dismissal is handled through the main looper, so it is idled before checking that Donate
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(donate.isFinishing());
    }

    @Test
    public void startClearsLicenceTheServerRefuses() throws Exception {
        storeLicence("LIC-7");
        // The check runs in the background; here, as with a network in between, its refusal
        // arrives after Main's first resume.
        PausedExecutorService background = new PausedExecutorService();
        // Tasks wait in this executor until runAll, so the banner can be checked while the stored
        // licence still counts.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<Main> main = MainTest.mainAt(51.5074, -0.1278, 11);
        View banner = main.get().findViewById(R.id.frameLayoutAd01);
        assertEquals(View.GONE, banner.getVisibility());
        background.runAll();
        await(() -> !App.getInstance().isAdsRemoved());
        assertEquals("", licenceId());
        assertEquals(text(R.string.preferences_ads_default_value), adsChoice());
        // Pause and resume give Main the chance to apply the cleared licence; only after that must
        // the ad banner show.
        main.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void activationKeyFromAboutIsRefused() throws Exception {
        ActivateFullVersion screen = activateFromAbout("");
        // An empty key shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) screen.findViewById(R.id.EditTextActivationKey)).setText("KEY-42");
        screen.findViewById(R.id.ButtonActivate).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.ActivateFullVersion), shadowOf(progress).getTitle().toString());
        AlertDialog refusal = answerAfter(progress);
        // The progress message is read after the answer, so it holds the last stage reached:
        // ActivatingFullVersion once the server answered, ConnectingToServer in
        // activationKeyOtherAnswers where no connection was made.
        assertEquals(text(R.string.ActivatingFullVersion), shadowOf(progress).getMessage().toString());
        assertEquals(text(R.string.InvalidKey), message(refusal));
        assertFalse(App.getInstance().isAdsRemoved());
    }

    @Test
    public void donateIgnoresEmptyIdAndRefreshAndHidesPurchaseWhenAdsRemoved() {
        // An empty id and a tap on Refresh show no dialog and leave Donate open.
        Donate donate = donate("");
        donate.findViewById(R.id.ButtonRefresh).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(donate.isFinishing());

        App.getInstance().setAdsRemoved(true);
        Donate adFree = Robolectric.buildActivity(Donate.class).setup().get();
        // With ads removed the purchase block is hidden and Activate starts no request, even with
        // an id entered.
        assertEquals(View.GONE, adFree.findViewById(R.id.LinearLayoutRemoveAds).getVisibility());
        assertEquals(text(R.string.DonateIntroText), ((TextView) adFree.findViewById(R.id.TextViewIntroText)).getText().toString());
        ((EditText) adFree.findViewById(R.id.EditTextTransactionID)).setText("TX-1001");
        adFree.findViewById(R.id.ButtonActivate).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsAdsChoiceLeadsToDonateUnlessAdsRemoved() {
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        ListPreference ads = (ListPreference) settings.findPreference(text(R.string.preferences_ads_key));
        // Without ad removal, choosing "1" opens Donate and the choice reverts to "0" both in the
        // list and in the stored preference.
        ads.setValue("1");
        assertEquals(Donate.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", ads.getValue());
        assertEquals("0", adsChoice());

        App.getInstance().setAdsRemoved(true);
        // With ads removed the choice is stored as is, no activity starts and the summary shows
        // the chosen entry.
        ads.setValue("1");
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("1", adsChoice());
        assertEquals(ads.getEntry().toString(), ads.getSummary().toString());
    }

    @Test
    public void donateShowsEachOtherAnswerOfTheServer() throws Exception {
        ownLicenceServer();
        donate("TX-1001");
        // With the hosts redirected and no server running, the connection fails; that dialog
        // cannot be cancelled.
        AlertDialog noConnection = answerAfter(ShadowDialog.getLatestDialog());
        assertEquals(text(R.string.ErrorConnecting), message(noConnection));
        assertFalse(shadowOf(noConnection).isCancelable());

        serve("<html>busy</html>");
        // A body that is not a recognised answer gives InvalidServerResponse.
        donate("TX-1001");
        assertEquals(text(R.string.InvalidServerResponse), message(answerAfter(ShadowDialog.getLatestDialog())));
        // The first request recorded comes from the second donate, since the first one found no
        // server; the id is sent as the activationCode form field, followed by the device id.
        assertTrue(asked.get(0).startsWith("/license/activate activationCode=TX-1001&deviceID="));
        assertFalse(App.getInstance().isAdsRemoved());
        assertEquals("", licenceId());
    }

    @Test
    public void startAsksOnlyWithStoredLicenceAndSendsIt() throws Exception {
        ownLicenceServer();
        serve("NOK");
        App.getInstance().setAdsRemoved(true);
        // Ads removed with no stored licence: Main sends no request yet still ends with ads not
        // removed.
        MainTest.mainAt(51.5074, -0.1278, 11);
        await(() -> !App.getInstance().isAdsRemoved());
        assertTrue(asked.isEmpty());

        storeLicence("LIC-7");
        MainTest.mainAt(51.5074, -0.1278, 11);
        // With a stored licence Main sends it for validation, and the "NOK" reply clears the
        // licence id.
        await(() -> !asked.isEmpty() && !App.getInstance().isAdsRemoved());
        assertTrue(asked.get(0).startsWith("/license/validate licenseKey=LIC-7&deviceID="));
        assertEquals("", licenceId());
    }

    @Test
    public void activationKeyOtherAnswers() throws Exception {
        ownLicenceServer();
        activateFromAbout("KEY-42");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        AlertDialog noConnection = answerAfter(progress);
        assertEquals(text(R.string.ConnectingToServer), shadowOf(progress).getMessage().toString());
        assertEquals(text(R.string.ErrorConnecting), message(noConnection));

        serve("invalid");
        activateFromAbout("KEY-42");
        assertEquals(text(R.string.InvalidKey), message(answerAfter(ShadowDialog.getLatestDialog())));
        // Activation sends the app's package name first, then the key, as form fields.
        assertTrue(asked.get(0).startsWith("/license/activateKey packageName=biz.talronix.qibla&licenseKey=KEY-42"));
    }
}
