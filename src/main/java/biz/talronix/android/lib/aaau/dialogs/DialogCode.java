/*
 * Integer IDs that DialogBuilder.get maps to dialogs and that the activities pass to showDialog.
 */
package biz.talronix.android.lib.aaau.dialogs;

public class DialogCode {

	public static final int UPDATE_AVAILABLE = 201;
	public static final int DOWNLOAD_FAILED  = 202;
}
