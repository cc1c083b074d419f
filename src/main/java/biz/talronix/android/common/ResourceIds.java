package biz.talronix.android.common;

/**
 * Static declaration of reusable resource identifiers, aka R.string.*. 
 */
public final class ResourceIds {
	
	/**
	 * Error-related string Ids.
	 */
	public static final class ErrorIds {
		
		/**
		 * Title of the connection error dialog.
		 */
		public static final int Error = 2131165344;
		
		/**
		 * Message of the connection error dialog.
		 */
		public static final int ErrorConnecting = 2131165345;
		
	}

}
