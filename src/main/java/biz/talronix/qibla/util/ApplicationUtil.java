/*
 * Reads facts about the installed app and the device from PackageManager and the secure settings.
 * Each package query goes through getPackageInfo, and callers return 0, an empty string or false
 * when the package is not found. getDeviceID hashes the Android ID through HashUtils. If no hash
 * algorithm is available, it instead repeats the raw ID to a fixed length.
 */
package biz.talronix.qibla.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import biz.talronix.android.common.HashUtils;

import java.security.NoSuchAlgorithmException;

public class ApplicationUtil {

	/**
	 * 40 is the length of a SHA-1 digest written in hex; the unhashed fallback ID is padded or cut
	 * to this length.
	 */
	private static final int SHA1_LEN = 40;

	/**
	 * Returns null instead of throwing when the package name is not found, so each caller must
	 * check for null.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo result = null;

		try {
			result = manager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			result = null;
		}

		return result;
	}

	/**
	 * Example: ID "abc123" (6 chars) is appended 7 times, giving 6, 12 and so on up to 42 chars,
	 * then cut to 40.
	 */
	private static String getUnencryptedDeviceID(String androidID) {
		String deviceID = "";

		while (deviceID.length() < SHA1_LEN) {
			deviceID += androidID;
		}

		if (deviceID.length() > SHA1_LEN) {
			deviceID = deviceID.substring(0, SHA1_LEN);
		}

		return deviceID;
	}

	public static int getVersionCode(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		int versionCode = 0;

		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
		}

		return versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		String versionName = "";

		if (packageInfo != null) {
			versionName = packageInfo.versionName;
		}

		return versionName;
	}

	public static boolean isDebuggable(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		boolean isDebuggable = false;

		if (packageInfo != null) {
			// A nonzero result of masking the flags with FLAG_DEBUGGABLE means the debuggable bit
			// is set.
			isDebuggable = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}

		return isDebuggable;
	}

	public static String getAndroidID(ContextWrapper context) {
		String result = null;
		ContentResolver cr = context.getContentResolver();
		result = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

		// The setting may be absent, so a fixed placeholder keeps the value passed to the hash
		// non-null.
		if (result == null) {
			result = "unknown";
		}

		return result;
	}

	public static String getDeviceID(ContextWrapper context) {
		String androidID = getAndroidID(context);
		String deviceID = null;

		try {
			deviceID = HashUtils.hash(androidID);
		} catch (NoSuchAlgorithmException e) {
			deviceID = getUnencryptedDeviceID(androidID);
		}

		return deviceID;
	}

}
