/*
 * Tests the update flow of the aaau library as the app uses it. CheckUpdateService reads a version
 * list and posts notification 0, "Update available", whose intent carries a VersionInfo under
 * versionKey; DownloadService posts notification 1, saves update.apk and changes that notification
 * to completed or failed. The shadow application only records started services, so runStartedCheck
 * and runDownload create and start them by hand. await, shared with ReportTest, idles the main
 * looper while background work finishes. The last test checks that the update and retry dialogs
 * start a download or just close.
 */
package biz.talronix.qibla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import biz.talronix.android.lib.aaau.activities.RetryDialogActivity;
import biz.talronix.android.lib.aaau.activities.UpdateDialogActivity;
import biz.talronix.android.lib.aaau.model.VersionInfo;
import biz.talronix.android.lib.aaau.services.CheckUpdateService;
import biz.talronix.android.lib.aaau.services.DownloadService;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(HttpRunner.class)
public class UpdatesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Extra key under which the library passes a VersionInfo: the package name followed by the
     * library's key string.
     */
    private final String versionKey = app.getPackageName() + app.getString(R.string.aaau_key_VersionInfo);

    /** Runs the main looper until the value is there (non-null, or true), for at most 10 s. */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Each pass idles the main looper so posted work runs, then sleeps 20 ms so background
        // threads can progress.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            // Boolean.FALSE counts as not ready, so a Supplier<Boolean> such as isStoppedBySelf
            // waits until it turns true.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        throw new AssertionError("timed out");
    }

    private static String text(Notification n) {
        // Null for a missing notification, so the suppliers passed to await can compare its text
        // without a null check.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private CheckUpdateService runStartedCheck() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers the recorded intent with flags 0 and start id 1.
        return Robolectric.buildService(CheckUpdateService.class, intent).create().startCommand(0, 1).get();
    }

    private DownloadService runDownload(Intent intent) {
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void mainFindsUpdateAndItsDownloadIsSaved() throws Exception {
        StandIn.start();
        Phone.addOrientationSensor();
        Phone.gpsAt(51.5074, -0.1278, 11);
        // Setting up Main starts the update check, which runStartedCheck asserts is the next
        // started service.
        Robolectric.buildActivity(Main.class).setup();

        runStartedCheck();
        Notification update = await(() -> shadowOf(notifications).getNotification(0));
        assertEquals("Update available", text(update));

        // The notification's content intent is the DownloadService intent carrying the found
        // version.
        DownloadService download = runDownload(shadowOf(update.contentIntent).getSavedIntent());
        Notification downloading = shadowOf(notifications).getNotification(1);
        assertEquals("Downloading update…", text(downloading));
        assertTrue((downloading.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Notification 1 is replaced in place, so this waits until its text becomes "Download
        // completed".
        Notification done = await(() -> "Download completed".equals(text(shadowOf(notifications).getNotification(1)))
                ? shadowOf(notifications).getNotification(1) : null);
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
        File saved = app.getFileStreamPath("update.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/updates/update.apk")), Files.readAllBytes(saved.toPath()));
        // Tapping the finished notification opens the saved APK with the package-archive type.
        Intent install = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(saved), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(shadowOf(download).isStoppedBySelf());
    }

    /** Only a line of this package, with a higher version code and a min SDK the device meets, is an update. */
    @Test
    public void otherPackagesSameVersionAndSdkOutsideMinAndMaxAreNoUpdate() throws Exception {
        // Each line is package, URL, version code and two SDK bounds. The lines exclude, in turn,
        // another package, the same version code, an SDK floor of 99 and an SDK ceiling of 10.
        String noUpdate = "com.example.otherapp,http://updates.example/qibla/other.apk,7,100,4\n"
                + "biz.talronix.qibla,http://updates.example/qibla/same.apk,1,100,8\n"
                + "biz.talronix.qibla,http://updates.example/qibla/future.apk,5,100,99\n"
                + "biz.talronix.qibla,http://updates.example/qibla/past.apk,4,10,4\n";
        // Port 0 lets the system pick a free port, and the literal address bypasses the hosts
        // file.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // none.txt serves only the non-updates; any other path adds version 3 of this package,
            // which has no fifth field.
            String list = ex.getRequestURI().getPath().endsWith("none.txt") ? noUpdate
                    : noUpdate + "biz.talronix.qibla,http://updates.example/qibla/next.apk,3,100\n";
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

            CheckUpdateService.start(app, base + "none.txt");
            CheckUpdateService check = runStartedCheck();
            // Waits until the check stops itself, so the missing notification 0 means no update
            // was found rather than not yet posted.
            await(() -> shadowOf(check).isStoppedBySelf());
            assertNull(shadowOf(notifications).getNotification(0));

            CheckUpdateService.start(app, base + "next.txt");
            runStartedCheck();
            Notification update = await(() -> shadowOf(notifications).getNotification(0));
            VersionInfo next = (VersionInfo) shadowOf(update.contentIntent).getSavedIntent().getSerializableExtra(versionKey);
            assertEquals("http://updates.example/qibla/next.apk", next.getDownloadUrl());
        } finally {
            // Stops at once, without a grace period for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadShowsFailedNotification() throws Exception {
        StandIn.start();
        // A VersionInfo whose download the test expects to fail.
        Intent intent = new Intent(app, DownloadService.class).putExtra(versionKey,
                new VersionInfo("biz.talronix.qibla", "http://updates.example/qibla/missing.apk", "2", "100"));
        DownloadService download = runDownload(intent);

        Notification failed = await(() -> "Download failed".equals(text(shadowOf(notifications).getNotification(1)))
                ? shadowOf(notifications).getNotification(1) : null);
        assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
        // A failed download must leave no partial update.apk behind.
        assertFalse(app.getFileStreamPath("update.apk").exists());
        assertTrue(shadowOf(download).isStoppedBySelf());
    }

    /** UpdateDialogActivity and RetryDialogActivity: Download passes the version on, Later only closes. */
    @Test
    public void updateAndRetryDialogsDownloadOrClose() throws Exception {
        VersionInfo version = new VersionInfo("biz.talronix.qibla", "http://updates.example/qibla/update.apk", "2", "100");
        Intent given = new Intent().putExtra(versionKey, version);

        Activity update = Robolectric.buildActivity(UpdateDialogActivity.class, given).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.aaau_updateAvailableMessage), shadowOf(dialog).getMessage().toString());
        // Download starts DownloadService with the same version and finishes the dialog activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(version.getDownloadUrl(), ((VersionInfo) started.getSerializableExtra(versionKey)).getDownloadUrl());
        assertTrue(update.isFinishing());

        Activity retry = Robolectric.buildActivity(RetryDialogActivity.class, given).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.aaau_downloadFailedMessage), shadowOf(dialog).getMessage().toString());
        // Later starts no service and only finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(retry.isFinishing());
        // A fresh retry activity, since the first one has finished, to check its Download button.
        retry = Robolectric.buildActivity(RetryDialogActivity.class, given).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(version.getDownloadUrl(),
                ((VersionInfo) shadowOf(app).getNextStartedService().getSerializableExtra(versionKey)).getDownloadUrl());
        assertTrue(retry.isFinishing());
    }
}
