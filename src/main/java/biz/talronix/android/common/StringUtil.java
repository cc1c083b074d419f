package biz.talronix.android.common;

/**
 * Reusable utility class for checks on {@link String} values.
 */
public class StringUtil {

	/**
	 * @param string
	 *            {@link String} to check, may be {@code null}.
	 * @return {@code true} if the string holds at least one character.
	 */
	public static boolean isValid(String string) {
		return string != null && string.length() > 0;
	}

}
