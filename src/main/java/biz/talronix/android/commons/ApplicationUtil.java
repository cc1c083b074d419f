/*
 * Reads facts about the running app and the device through the package manager and secure
 * settings. The version code, version name and debuggable queries share one private lookup of the
 * app's own package info. When that lookup yields null, they fall back to 0, the empty string or
 * false. The device ID starts from the Android ID and is hashed through HashUtils; if the hash
 * algorithm is missing, the raw ID is instead repeated and cut to forty characters.
 */
package biz.talronix.android.commons;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

import biz.talronix.android.common.HashUtils;

import java.security.NoSuchAlgorithmException;

public class ApplicationUtil {
	
	/**
	 * Forty characters, the length of a SHA-1 digest written in hex; the fallback ID is forced to
	 * exactly this width.
	 */
	private static final int SHA1_LEN = 40;

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo result = null;
		
		String packageName = context.getPackageName();
		PackageManager manager = context.getPackageManager();

		try {
			// Flags 0 asks for no extra data; if the name is not found, the catch leaves result
			// null, so every caller must check for null.
			result = manager.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			// never happens
		}
		
		return result;
	}
	
	/**
	 * Repeats the raw ID and truncates it, so that the fallback has the same length as a hashed
	 * ID; for example "abc" is appended 14 times to reach 42 characters and then cut to 40.
	 */
	private static String getUnencryptedDeviceID(String androidID) {
		String result = "";
		
		// append androidID until result is 40 characters ...
		while (result.length() < SHA1_LEN) { 
			result += androidID; 
		}
		
		// ... then cut off the rest
		if (result.length() > SHA1_LEN) {
			result = result.substring(0,SHA1_LEN);
		}
		
		return result;
	}
	
	public static int getVersionCode(Context context) {
		int result = 0;
		
		PackageInfo packageInfo = getPackageInfo(context);
		
		if (packageInfo != null) {
			result = packageInfo.versionCode;
		}
		
		return result;
	}

	public static String getVersionName(Context context) {
		String result = "";
		
		PackageInfo packageInfo = getPackageInfo(context);
		
		if (packageInfo != null) {
			result = packageInfo.versionName;
		}
		
		return result;
	}
	
	public static boolean isDebuggable(Context context) {
		boolean result = false;
		
		PackageInfo packageInfo = getPackageInfo(context);
		
		if (packageInfo != null) {
			int flags = packageInfo.applicationInfo.flags;
			// Tests a single bit of the manifest flags, so any other flags set alongside it do not
			// affect the answer.
			result = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
		
		return result;
	}
	
	public static String getAndroidID(ContextWrapper context) {
		String result;

		ContentResolver resolver = context.getContentResolver();
		String key = Settings.Secure.ANDROID_ID;
		result = Settings.Secure.getString(resolver, key);

		// Settings can return null here; substituting "unknown" means every device without an ID
		// ends up with the same device ID.
		if (result == null) {
			result = "unknown";
		}
		
		return result;
	}
	
	public static String getDeviceID(ContextWrapper context) {
		String result;
		
		String androidID = getAndroidID(context);
		
		try {
			result = HashUtils.hash(androidID);
		} catch (NoSuchAlgorithmException e) {
			// Used only when the algorithm is unavailable; the result is then readable rather than
			// a digest.
			result = getUnencryptedDeviceID(androidID);	
		}
		
		return result;
	}
	
	public static boolean isPackageInstalled(ContextWrapper context,
			String packageName) {
		PackageInfo pi = null;
		
		PackageManager pm = context.getPackageManager();
		
		try {
			// Asking for any package name works here, and a NameNotFoundException leaves pi null,
			// which becomes false below.
			pi = pm.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			// do nothing
		}

		return (pi != null);
	}
}
