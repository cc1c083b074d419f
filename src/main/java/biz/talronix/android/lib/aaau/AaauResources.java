package biz.talronix.android.lib.aaau;

/**
 * Static declaration of resource identifiers, aka R.string.*. 
 */
public final class AaauResources {
	
	/**
	 * String constants IDs used by AAAU.
	 */
	public static final class StringIds {
		
		/**
		 * Title of the connection error dialog.
		 */
		public static final int Error = 2131165344;
		
		/**
		 * Message of the connection error dialog.
		 */
		public static final int ErrorConnecting = 2131165345;
		
		/**
		 * The application name.
		 */
		public static final int app_name = 2131165419;
		
		/**
		 * Text of the update available notification.
		 */
		public static final int aaau_updateAvailable = 2131165418;
		
		/**
		 * Text of the download in progress notification.
		 */
		public static final int aaau_Downloading = 2131165417;
		
		/**
		 * Text of the download completed notification.
		 */
		public static final int aaau_DownloadCompleted = 2131165415;
		
		/**
		 * Text of the download failed notification.
		 */
		public static final int aaau_DownloadFailed = 2131165416;
		
		/**
		 * Suffix of the extra key carrying the version info, appended to
		 * the host application package name.
		 */
		public static final int aaau_key_VersionInfo = 2131165427;
		
		/**
		 * Suffix of the extra key carrying the update server URL, appended
		 * to the host application package name.
		 */
		public static final int aaau_key_AAAUServerURL = 2131165426;
		
		/**
		 * File name of the downloaded package.
		 */
		public static final int aaau_fileName = 2131165425;
		
	}
	
}
