package biz.talronix.android.lib.aaau.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import biz.talronix.android.lib.aaau.AaauResources;
import biz.talronix.android.lib.aaau.model.VersionInfo;
import biz.talronix.android.lib.aaau.task.UpdateCheckTask;

/**
 * {@link Service} to check if updates are available.
 */
public class CheckUpdateService extends Service {

	/**
	 * @param versionInfo
	 *            An instance of {@link VersionInfo}.
	 * @return {@link PendingIntent}
	 */
	private PendingIntent createDownloadIntent(VersionInfo versionInfo) {
		Intent intent;
		PendingIntent pendingIntent;

		String key = getPackageName()
				+ getString(AaauResources.StringIds.aaau_key_VersionInfo);

		intent = new Intent(this, DownloadService.class);
		intent.putExtra(key, versionInfo);
		pendingIntent = PendingIntent.getService(
			this,
			0,
			intent,
			PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	/**
	 * Create a status bar notification that an update is available.
	 * 
	 * @param versionInfo
	 *            An instance of {@link VersionInfo}.
	 */
	private void showUpdateAvailableNotification(VersionInfo versionInfo) {
		CharSequence notificationTitle = 
			getText(AaauResources.StringIds.aaau_updateAvailable);

		Notification notification = new Notification(
			android.R.drawable.stat_sys_download_done,
			notificationTitle,
			System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, 
			getText(AaauResources.StringIds.app_name),
			notificationTitle, 
			createDownloadIntent(versionInfo));

		NotificationManager notificationManager = 
			(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NotificationCode.UPDATE_AVAILABLE, notification);
	}

	/**
	 * @param intent
	 *            {@link Intent} containing service control data.
	 */
	private void startUpdateCheck(Intent intent) {
		if (intent != null) {
			String key = getPackageName()
					+ getString(AaauResources.StringIds.aaau_key_AAAUServerURL);
			
			String url = intent.getStringExtra(key);
			new UpdateCheckTask(this).execute(new String[] { url });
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
		startUpdateCheck(intent);
	}

	/**
	 * {@inheritDoc}
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		startUpdateCheck(intent);

		return START_STICKY;
	}
	
	/**
	 * Delivers an update's VersionInfo.
	 * 
	 * @param versionInfo
	 *            VersionInfo, or null
	 */
	public void onUpdateChecked(VersionInfo versionInfo) {
		if (versionInfo != null) {
			showUpdateAvailableNotification(versionInfo);
		}
		stopSelf();
	}
	
	/**
	 * Convenience method that gives applications an easy way to start this
	 * {@link Service}.
	 * 
	 * @param caller
	 *            {@link Context} of the calling application.
	 * @param url
	 *            URL to a version manifest file.
	 */
	public static void start(Context caller, String url) {
		Intent intent = new Intent(caller, CheckUpdateService.class);
		
		String key = caller.getPackageName()
			+ caller.getString(AaauResources.StringIds.aaau_key_AAAUServerURL);
		intent.putExtra(key, url);
		
		caller.startService(intent);
		
	}

}
