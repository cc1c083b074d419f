/*
 * Static helpers that read the app's own package metadata and the device's Android ID through a
 * Context. The package-metadata getters each go through getPackageInfo and fall back to a default
 * (0, an empty string or false) when the lookup fails. getDeviceID derives an identifier from the
 * Android ID by hashing it with Crypto.getSHA1, or, if that algorithm is missing, by repeating the
 * raw ID to a fixed length.
 */
package biz.talronix.android.analytics.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.NoSuchAlgorithmException;

public class ApplicationUtil
{
    /**
     * Length of a SHA-1 digest written as hex: 20 bytes at two characters each.
     */
    private static final int SHA1_LEN = 40;

    /**
     * Returns null when the package manager cannot find this package; every caller in this class
     * checks for that before reading fields.
     */
    private static PackageInfo getPackageInfo(Context context)
    {
        PackageInfo packageInfo = null;

        String packageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();

        try
        {
            // Flags value 0 asks only for the basic package fields, which is enough for the
            // version code, version name and applicationInfo used here.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        return packageInfo;
    }

    public static int getVersionCode(Context context)
    {
        int versionCode = 0;

        PackageInfo info = getPackageInfo(context);

        if(info != null)
        {
            versionCode = info.versionCode;
        }

        return versionCode;
    }

    public static String getVersionName(Context context)
    {
        String versionName = "";

        PackageInfo info = getPackageInfo(context);

        if(info != null)
        {
            versionName = info.versionName;
        }

        return versionName;
    }

    public static String getApplicationName(Context context)
    {
        String name = "";
        
        PackageInfo info = getPackageInfo(context);
        
        if(info != null)
        {
        	// Reuses the applicationInfo carried in the PackageInfo, so no second package lookup
        	// is needed to get the label.
        	name = context.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
        }
        
        return name;
    }


    public static String getAndroidID(ContextWrapper context)
    {
        ContentResolver contentResolver = context.getContentResolver();
        
        // ANDROID_ID can come back null; the literal "unknown" is substituted so callers always
        // receive a string.
        String androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        
        if(androidID != null)
        {
            return androidID;
        }
        
        return "unknown";
    }

    public static boolean isDebuggable(Context context)
    {
        boolean debuggable = false;

        PackageInfo info = getPackageInfo(context);

        if (info != null)
        {
            int flags = info.applicationInfo.flags;

            // Tests only the debuggable bit of the application flags; the other bits are ignored.
            debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        return debuggable;
    }
    
    public static String getDeviceID(ContextWrapper context)
	{
		String androidID = getAndroidID(context);

		String userID;

		try
		{
			userID = Crypto.getSHA1(androidID);
		}
		catch (NoSuchAlgorithmException e)
		{
			// Taken only when the runtime lacks the SHA-1 algorithm; the result is then the raw ID
			// repeated, not a hash.
			userID = getUnencryptedUserID(androidID);
		}

		return userID;
	}

	// Pads the raw android ID by repetition to the length of a SHA-1 hex digest.
	private static String getUnencryptedUserID(String androidID)
	{
		String userID = "";

		// Example: for the 7-character fallback "unknown", six appends give 42 characters, ending
		// the loop, and the cut below keeps the first 40.
		while (userID.length() < SHA1_LEN)
		{
			userID += androidID;
		}

		if (userID.length() > SHA1_LEN)
		{
			userID = userID.substring(0, SHA1_LEN);
		}

		return userID;
	}
}
