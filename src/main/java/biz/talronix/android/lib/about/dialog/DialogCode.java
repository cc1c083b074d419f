package biz.talronix.android.lib.about.dialog;

/**
 * This class provides codes for dialogs added by this module.
 */
public class DialogCode {

	public final static int ABOUT = 101;
}
