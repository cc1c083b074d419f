package biz.talronix.android.lib.aaau.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import biz.talronix.android.common.download.DownloadTask;
import biz.talronix.android.lib.aaau.AaauResources;
import biz.talronix.android.lib.aaau.model.VersionInfo;

/**
 * {@link Service} that downloads a software update.
 */
public class DownloadService extends Service implements DownloadTask.DownloadListener {

	/**
	 * The current download's version information.
	 */
	private VersionInfo versionInfo;
	
	/**
	 * {@link NotificationManager}
	 */
	private NotificationManager notificationManager;

	/**
	 * {@link Notification}
	 */
	private Notification notification;

	/**
	 * @return
	 *            A {@link PendingIntent} that points to nowhere.
	 *            Android requires in some cases an intent, even when none
	 *            is needed.
	 */
	private PendingIntent createEmptyPendingIntent() {
		return PendingIntent.getActivity(
			this,
			0,
			new Intent(),
			0);
	}

	/**
	 * @return
	 *            A {@link PendingIntent} that starts the system installer.
	 */
	private PendingIntent createInstallPendingIntent() {
		String fileName = 
			getString(AaauResources.StringIds.aaau_fileName);

		Uri uri = Uri.fromFile(getFileStreamPath(fileName));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(
			this,
			0,
			intent,
			0);
		
		return pendingIntent;
	}

	/**
	 * Adds the ongoing event flags to my {@link Notification}.
	 */
	private void setOngoingFlags() {
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}

	/**
	 * Remove the ongoing event flags from my {@link Notification}.
	 */
	private void clearOngoingFlags() {
		notification.flags &= ~Notification.FLAG_ONGOING_EVENT;
		notification.flags &= ~Notification.FLAG_NO_CLEAR;
	}

	/**
	 * Create a status bar notification to indicate that a download is
	 * in progress.
	 */
	private void showDownloadingNotification() {
		CharSequence notificationTitle = getText(
			AaauResources.StringIds.aaau_Downloading);
		
		notification = new Notification(
			android.R.drawable.stat_sys_download,
			notificationTitle,
			System.currentTimeMillis());

		setOngoingFlags();

		notification.setLatestEventInfo(
			this,
			getText(AaauResources.StringIds.app_name),
			notificationTitle,
			createEmptyPendingIntent());
		
		notificationManager.notify(NotificationCode.DOWNLOADING, notification);
	}

	/**
	 * Create a status bar notification to indicate that a download has
	 * completed.
	 */
	private void showCompletedNotification() {
		CharSequence notificationTitle = getText(
			AaauResources.StringIds.aaau_DownloadCompleted);
		
		final int flags = 
			Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;

		notification = new Notification(
			android.R.drawable.stat_sys_download_done,
			notificationTitle,
			System.currentTimeMillis());
		notification.flags |= flags;
		notification.setLatestEventInfo(this, 
			getText(AaauResources.StringIds.app_name),
			notificationTitle,
			createInstallPendingIntent());
		
		notificationManager.notify(NotificationCode.DOWNLOADING, notification);
	}

	/**
	 * Create a status bar notification to indicate that a download has
	 * failed.
	 */
	private void showFailedNotification() {
		CharSequence notificationTitle = getText(
			AaauResources.StringIds.aaau_DownloadFailed);
		
		notification = new Notification(
			android.R.drawable.stat_sys_download_done,
			notificationTitle,
			System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, 
			getText(AaauResources.StringIds.app_name),
			notificationTitle,
			createEmptyPendingIntent());
		
		notificationManager.notify(NotificationCode.DOWNLOADING, notification);
	}
	
	/**
	 * Retrieves the VersionInfo associated with this software update from
	 * the supplied Intent.
	 * 
	 * @param intent
	 *            {@link Intent} 
	 * @return
	 *            {@link VersionInfo} or {@code null} if none was found.
	 */
	private VersionInfo getVersionInfoExtra(Intent intent) {
		final String key = getPackageName()
			+ getString(AaauResources.StringIds.aaau_key_VersionInfo);
		
		return (VersionInfo) intent.getSerializableExtra(key);
	}

	/**
	 * Attempt to start a download task.
	 */
	private void startDownload() {
		final String url = versionInfo.getDownloadUrl();
		final String file = getString(AaauResources.StringIds.aaau_fileName);
		
		new DownloadTask(this).execute(url, file, this);
	}

	/**
	 * Attempt to handle the supplied Intent.
	 * 
	 * @param intent
	 *            {@link Intent} containing service control data.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			versionInfo = getVersionInfoExtra(intent);
			
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			showDownloadingNotification();
			
			startDownload();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public IBinder onBind(Intent intent) {
		return null; // Service cannot be bound
	}

	/**
	 * For compatibility with versions prior to API 5.
	 */
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	/**
	 * {@inheritDoc}
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);

		return START_STICKY;
	}
	
	/**
	 * When the download completes the status bar notification is
	 * updated and the service is stopped.
	 * 
	 * @param result
	 *            {@code true} if the file was downloaded successfully.
	 */
	public void onDownloadFinished(boolean result) {
		clearOngoingFlags();
		if (result == true) {
			showCompletedNotification();
		} else {
			showFailedNotification();
		}
		stopSelf();
	}

}
