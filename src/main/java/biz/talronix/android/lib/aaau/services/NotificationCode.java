/*
 * Two integer IDs, zero and one, kept together for notification use.
 */
package biz.talronix.android.lib.aaau.services;

public class NotificationCode {

	public static final int UPDATE_AVAILABLE = 0;
	public static final int DOWNLOADING      = 1;
}
