package biz.talronix.android.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings.Secure;

import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;

/**
 * Reusable utility class to access information reported by the Android
 * system.
 */
public class DeviceInfo {
	
	/**
	 * @param context
	 *            An Android {@link Context}.
	 * @return
	 *            The {@link PackageInfo} for this application.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		final String name = context.getPackageName();
        final PackageManager packageManager = context.getPackageManager();
                
		PackageInfo info;
		try {
			info = packageManager.getPackageInfo(name, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
        
        return info;
	}
	
	/**
	 * Takes an ANDROID_ID value and repeats it to 40 characters in case
	 * the ID does not already contain that many characters.
	 * 
	 * @param androidId
	 *            An Android ANDROID_ID value.
	 * @return
	 *            A 40-character string made of an ANDROID_ID.
	 */
	private static String repeatToLength(String androidId) {
		// Repeat the string until it has 40 characters. Truncate if
		// necessary.
		String deviceId = ""; //$NON-NLS-1$
		while (deviceId.length() < 40) {
			deviceId += androidId;
		}
		if (deviceId.length() > 40) {
			deviceId = deviceId.substring(0, 40);
		}
		
		return deviceId;
	}

	/**
	 * @param context
	 *            An Android {@link Context}.
	 * @return
	 *            Version code of this application.
	 */
	public static int getVersionCode(Context context) {
		int code;
		
		PackageInfo info = getPackageInfo(context);
		if (info != null) {
			code = info.versionCode;
		} else {
			code = 0;
		}
		
		return code;
	}
	
	/**
	 * @param context
	 *            An Android {@link Context}.
	 * @return
	 *            Version number of this application.
	 */
	public static String getVersionName(Context context) {
		String name;
		
		PackageInfo info = getPackageInfo(context);
		if (info != null) {
			name = info.versionName;
		} else {
			name = ""; //$NON-NLS-1$
		}
		
		return name;
	}

	/**
	 * Uses reflection to get the SDK_INT value.
	 * 
	 * If the {@link Build.VERSION#SDK_INT} field cannot be read, the value
	 * returned is the API level that corresponds to Android-1.5.
	 * 
	 * @param context
	 *            An Android {@link Context}.
	 * @return
	 *            A value as reported by {@link Build.VERSION#SDK_INT}.
	 */
	public static int getSdkInt(Context context) {
		int version = Build.VERSION_CODES.CUPCAKE; // Android-1.5
		
		final Class<Build.VERSION> build = Build.VERSION.class;
        try {
        	Field buildField;
        	
        	buildField = build.getDeclaredField("SDK_INT"); //$NON-NLS-1$
			version = buildField.getInt(null);
		} catch (Exception e) {
			// field not available, default value is kept
		}
		
		return version;
	}

	/**
	 * @param activity
	 *            An instance of {@link ContextWrapper}.
	 * @return
	 *            An Android Unique ID, or the string {@code unknown}.
	 */
	public static String getAndroidId(ContextWrapper activity) {
		final ContentResolver resolver = activity.getContentResolver();
		final String key = Secure.ANDROID_ID;
		final String androidId = Secure.getString(resolver, key);
		
		return (androidId == null ? "unknown" : androidId); //$NON-NLS-1$
	}
	
	/**
	 * @param activity
	 *            An instance of {@link ContextWrapper}.
	 * @return
	 *            A {@link String} uniquely identifying this device.
	 */
	public static String getDeviceId(ContextWrapper activity) {
		final String androidId = getAndroidId(activity);
		String deviceId;
		try {
			deviceId = HashUtils.hash(androidId);
		} catch (NoSuchAlgorithmException e) {
			deviceId = repeatToLength(androidId);
		}
		
		return deviceId;
	}

}
